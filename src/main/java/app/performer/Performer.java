package app.performer;

import app.anim.ChangeBodyEvent;
import app.anim.ChangeEquipmentEvent;
import app.anim.ChangeHatEvent;
import app.anim.MoveEquipmentEvent;
import app.anim.MovePerformerEvent;
import app.anim.RotateBodyEvent;
import app.anim.RotateShoulderEvent;
import app.anim.StandEvent;
import app.anim.StartPerformerEvent;
import app.anim.WalkEvent;
import app.core.Vec2;
import app.data.Marker2;
import app.data.PoseState;
import com.jme3.animation.LoopMode;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Spatial;

public class Performer 
{

  // Speed Categorization
  private static float speedThresholdLow = 0.208f;
  private static float speedThresholdMidLow = 0.3125f;
  private static float speedThresholdMid = 0.625f;
  private static float speedThresholdMidHigh = 0.8333f;
  private static float speedThresholdHigh = 1.25f;

  /**
   * Each boundary is the midpoint between two neighbouring thresholds. High = (0.8333 + 1.25) / 2
   * ≈ 1.0417, MidHigh ≈ 0.7292, MidLow ≈ 0.4688 and Low ≈ 0.2603. The thresholds must stay
   * declared above these lines, because static initializers read them in textual order.
   */
  private static float speedBoundaryHigh = (speedThresholdMidHigh + speedThresholdHigh) / 2.0f;
  private static float speedBoundaryMidHigh = (speedThresholdMid + speedThresholdMidHigh) / 2.0f;
  private static float speedBoundaryMidLow = (speedThresholdMidLow + speedThresholdMid) / 2.0f;
  private static float speedBoundaryLow = (speedThresholdLow + speedThresholdMidLow) / 2.0f;

  private GameContext host;
  private int performerId;

  // The definition that supplies the performer's names.
  private Marker2 definition = null;

  private int rootId = -1;
  private int bodyPose = -1;
  private int stanceId = -1;
  private int queuedPoseIndex = -1;

  private int stepLevel = -1;
  private int stepType = -1;
  private int walkMode = -1;
  private int gaitType = -1;
  private float angleOffset = 0.0f;
  private float hipAngle = 0.0f;
  private float targetHipAngle = 0.0f;
  private Vec2 lastPosition = null;
  private int facingSide = 0;
  private float lastAngle = 0.0f;
  private String facingSymbol = "";

  private float previousFacing = -1.0f;
  private boolean wasMoving = false;

  private NameTag nameTag = null;
  private boolean labelEnabled = true;
  private Avatar body;

  // Frame at or after which the next step event may be added.
  private int nextStepFrame = -1;

  /**
   * A simple text display that hovers over the performer's head.
   */
  class NameTag
  {
    private BitmapText textNode;
    private Performer performer;
    private float height;
    private float posX, posZ;
    private boolean visible = false;

    public NameTag(Performer performer)
    {
      this.performer = performer;
      init();
      setText(getDisplayName());
    }

    private void init()
    {
      BitmapFont font = host.getAssetManager().loadFont("Interface/Fonts/Default.fnt");
      textNode = new BitmapText(font, false);
      textNode.setColor(com.jme3.math.ColorRGBA.White);
      textNode.setSize(0.25f);
      textNode.rotate(0, 0, (float)(Math.PI / 2));
      textNode.setQueueBucket(RenderQueue.Bucket.Translucent);
      textNode.setShadowMode(RenderQueue.ShadowMode.Off);
      textNode.setCullHint(Spatial.CullHint.Dynamic);

      // Reads lastPosition, so a tag can only be created while the performer has a position.
      posX = lastPosition.x;
      posZ = lastPosition.y;
      height = 2.0f;
    }

    void release(boolean live)
    {
      // The tag is hidden before the text node is dropped, so the host still receives the node.
      setVisible(false, live);
      textNode = null;
    }

    /**
     * Place the text "tag" above the performer.
     *
     * @param x, the x component of the location for the center of the subject.
     * @param z, the z component of the location for the center of the subject.
     * @param live, passed on to the context when placing the tag.
     */
    void updatePosition(float x, float z, boolean live)
    {
      posX = x;
      posZ = z;
      host.placeNameTag(textNode, x, height, z, live);
    }

    /**
     * Set the above-head text to display the given name.  If no name is provided, the
     * performer's name is used, or else a default name computed from the performer ID.
     *
     * @param name, the name to display, or an empty string to indicate use of the default name.
     */
    void setText(String name)
    {
      // An empty name falls back to the performer's name, then to "Performer #" plus the ID.
      if (name.length() == 0)
      {
        if (getPerformerName().length() == 0)
          textNode.setText("Performer #" + performer.getId());
        else
          textNode.setText(getPerformerName());
      }
      else
        textNode.setText(name);
    }

    /**
     * Measure the distance from the nametag's bounds to the given point.
     *
     * @param camPos, the point to measure from.
     * @return the distance from the nametag's world bounds.
     */
    float measureWidth(Vector3f camPos)
    {
      return textNode.getLocalTranslation().distance(camPos);
    }

    /**
     * Set the orientation of the text from the given angle.
     * @param angle - the yaw angle of the viewer
     */
    void setYaw(float angle)
    {
      Quaternion nameTagRotation = new Quaternion();
      nameTagRotation.fromAngles((float)(Math.PI / 2), -angle, (float)(Math.PI / 2));
      textNode.setLocalRotation(nameTagRotation);
    }

    void setVisible(boolean visible, boolean live)
    {
      // A disabled label always hides. Repeated calls with the same state are ignored, so the host
      // gets no duplicate show or hide.
      if (!labelEnabled)
        visible = false;

      if (this.visible == visible)
        return;

      this.visible = visible;

      if (this.visible)
      {
        host.showNameTag(textNode, live);
        // The stored coordinates are refreshed on every updatePosition, even while hidden, so the
        // tag reappears at the latest position.
        updatePosition(posX, posZ, live);
      }
      else
        host.hideNameTag(textNode, live);
    }

  }
  
  NameTag getNameTag()
  {
    return nameTag;
  }

  /**
   * Construct the performer object from the given information about its physical
   * presence.
   *
   * @param context, the context to which the performer's events and scene changes go.
   * @param perfID, the performer's ID.
   * @param posture, the initial posture, or null.
   * @param position, where the body will start.
   * @param showLabel, whether a name tag may be shown.
   * @param onStage, passed on when applying the initial state.
   */
  public Performer(GameContext context, int perfID, PoseState posture, Vec2 position, boolean showLabel, boolean onStage)
  {
    this.host = context;

    performerId = perfID;
    lastPosition = new Vec2(position);
    labelEnabled = showLabel;
    initialize(posture, onStage);
  }

  /**
   * Look up the body and apply the current state to it.
   *
   * @param posture, the default posture, whose parts are applied only where they are set.
   * @param live, passed on when applying the state.
   */
  private synchronized void initialize(PoseState posture, boolean live)
  {
    // Read root change before initializing body
    if (posture != null && posture.hasBodyType())
      rootId = posture.getBodyType();

    // Look up the body for the root ID.
    body = host.getBodyList().getBody(rootId);
    // Set the initial state of a few states that we need to pass on.
    setHipAngle(hipAngle, true, live);
    setTargetHipAngle(targetHipAngle);
    setAngleOffset(angleOffset, true);
    
    // The stance is applied before the pose, and the queued pose index is replayed last, because
    // applyPose clears it when the posture carries a pose.
    applyStance(posture, live);
    applyPose(posture, live);
    
    // Re-apply the queued pose index, if any.
    reapplyPose();
  }

  public void applyPose(PoseState posture, boolean live)
  {
    if (posture != null)
    {
      if (posture.hasEquipmentType() | posture.hasEquipmentGroup())
      {
        bodyPose = posture.getEquipmentType();
        queuedPoseIndex = -1;
      }
    }
    body.setBodyPose(bodyPose, live);
  }

  public void applyStance(PoseState posture, boolean live)
  {
    if (posture != null)
    {
      if (posture.hasHatType())
        stanceId = posture.getHatType();
    }
    body.setStance(stanceId, live);
  }
  /**
   * Find the angle one position makes with respect to the most recent previous 
   * position of the performer.
   *
   * @param nextPosition, the next location in the calculation
   * @return the angle in radians.
   */
  private float angleTo(Vec2 nextPosition)
  {
    if (lastPosition == null)
      return 0.0f;
    // Coordinates go in with y first, and the result is 0 when there is no previous position.
    Vector2f last = new Vector2f(lastPosition.y, lastPosition.x);
    Vector2f next = new Vector2f(nextPosition.y, nextPosition.x);
    Vector2f diff = next.subtract(last);
    return diff.getAngle();
  }

  private boolean isFacingChanging(float t, PoseState newPosture, Vec2 nextPosition)
  {
    if (walkMode == 1)
      return false;

    // Move headings that differ from lastAngle by strictly more than half pi and less than 1.5 pi
    // count as a facing change. For example, with lastAngle 0, a heading of -3π/4 wraps to 1.25π
    // and returns true.
    float newAngle = angleTo(nextPosition);
    if (newAngle < lastAngle)
      newAngle += (float)(Math.PI * 2.0f);

    float diff = newAngle - lastAngle;
    if (diff < (float)(Math.PI * 1.5f) && diff > (float)(Math.PI * 0.5f))
      return true;
    return false;
  }

  /**
   * Compute the step direction from the angle between the last facing angle and the
   * direction to the next position.
   *
   * @return the step type to use.
   */
  public int computeStepType(float t, PoseState newPosture, Vec2 nextPosition)
  {
    if (walkMode == 1)
      return 10;

    // The difference is kept in [0, 2π) by adding one full turn. Within 0.01 of pi gives 11. Up to
    // half pi, or between pi and 1.5 pi, gives 12. Otherwise 13, from 1.5 pi inclusive. For
    // example, lastAngle 0 and a heading of -π/4 becomes 1.75π, which gives 13.
    float newAngle = angleTo(nextPosition);
    if (newAngle < lastAngle)
      newAngle += (float)(Math.PI * 2.0f);

    float diff = newAngle - lastAngle;
    if (diff == 0)
      return 10;
    else if (Math.abs(diff - (float)Math.PI) < 0.01f)
      return 11;
    else if ((diff > 0) && (diff <= (float)(Math.PI * 0.5f)))
      return 12;
    else if ((diff > 0) && (diff < (float)Math.PI) && (diff > (float)(Math.PI * 0.5f)))
      return 13;
    else if ((diff >= (float)(Math.PI * 1.5f)) && (diff < (float)(Math.PI * 2.0f)))
      return 13;
    else if ((diff > (float)(Math.PI * 1.0f)) && (diff < (float)(Math.PI * 1.5f)))
      return 12;

    return 10;
  }

  /**
   * Add the events that control the facing of the performer for one move.
   *
   * @param t, the time at which the events go in the schedule
   * @param oldPosture, the posture that the performer is coming from.
   * @param newPosture, the posture that the performer is going to
   * @param nextPosition, the position at the end of the move.
   * @param facingDiff, the distance moved.
   * @param facingChanging, whether the facing of the performer changes in this move.
   */
  private void addFacingEvents(
          float t, PoseState oldPosture, PoseState newPosture, Vec2 nextPosition, float facingDiff, boolean facingChanging, float duration, boolean moving)
  {
    float angle = Float.MAX_VALUE;

    if (facingDiff != 0.0f)
      angle = angleTo(nextPosition);
    else if (walkMode == 2)
      angle = newPosture.getFaceAngle();
    else
      angle = hipAngle;

    if (angle == Float.MAX_VALUE)
    {
      System.out.println("Trying to set hipAngle to NO_ANGLE in addFacingCinematic.");
      angle = 0;
    }

    // Now perform all the necessary inserts.
    if (walkMode == 2)
    {
      if (facingChanging)
        angle += (float)Math.PI;

      float endCalcAngle = lastAngle;
      float rotationTime = 0.0f;

      if (newPosture.hasFaceAngle())
      {
        endCalcAngle = newPosture.getFaceAngle();
        rotationTime = newPosture.offsetX;
      }

      // Compute the moment when to start turning based on the rotationTime.
      float endAngleAt = t;
      // A negative offsetX (the facing time) moves the turn earlier, while a positive one leaves
      // it at t. For example, t = 5 and offsetX = -2 start a 2-second turn at 3. Rotation
      // durations are never shorter than 0.1.
      float turn = Math.abs(rotationTime);
      endAngleAt = Math.min(t + rotationTime, endAngleAt);

      boolean facingNow = false;
      // facingSide is 0 before any move, 1 after a facing-changing move and 2 otherwise. facingNow
      // is true only when that side flips, and then the body turns without a shoulder event.
      if ((lastAngle != endCalcAngle) || (t == 0.0f))
      {
        lastAngle = endCalcAngle;
        // Compare the side we faced before with the side we face now.
        if (facingSide == 1 && !facingChanging)
          facingNow = true;
        else if (facingSide == 2 && facingChanging)
          facingNow = true;
        else
          facingNow = false;
      }

      if (facingChanging)
        facingSide = 1;
      else
        facingSide = 2;

      boolean changeRotation = false;

      if (t == 0.0f)
        changeRotation = true;

      if (oldPosture != null)
      {
        if (oldPosture.hasFaceAngle())
          changeRotation = true;
        else if (oldPosture.hasFaceStyle())
          changeRotation = true;
      }

      // previousFacing starts at -1, so the first stationary move after construction or loadFrom
      // still counts as a change.
      if (previousFacing == 0.0f && facingDiff != 0.0f)
        changeRotation = true;
      if (facingDiff == 0.0f && previousFacing != 0.0f)
        changeRotation = true;
      if (facingDiff != 0.0f)
        changeRotation = true;

      if (changeRotation)
      {
        if (facingDiff == 0.0f)
        {
          if (turn == 0)
          {
            host.addEvent(endAngleAt, new RotateShoulderEvent(this, lastAngle, Math.max(turn, 0.1f)));
            host.addEvent(endAngleAt, new RotateBodyEvent(this, angle, true, Math.max(turn, 0.1f)));
          }
          else
          {
            host.addEvent(endAngleAt, new RotateShoulderEvent(this, endCalcAngle, Math.max(turn, 0.1f)));
            host.addEvent(endAngleAt, new RotateBodyEvent(this, endCalcAngle, true, Math.max(turn, 0.1f)));
          }
        }
        else if (facingNow)
        {
          host.addEvent(endAngleAt, new RotateBodyEvent(this, lastAngle));
        }
        else if (stepLevel == 2)
        {
          host.addEvent(endAngleAt, new RotateShoulderEvent(this, lastAngle, Math.max(turn, 0.1f)));
          host.addEvent(endAngleAt, new RotateBodyEvent(this, lastAngle, false, 0.2f));
        }
        else
        {
          // Shoulders first, then the body.
          host.addEvent(endAngleAt, new RotateShoulderEvent(this, lastAngle, Math.max(turn, 0.1f)));
          host.addEvent(endAngleAt, new RotateBodyEvent(this, angle, true, 0.2f));
        }
      }
    }
    else if (walkMode == 1)
    {
      if (newPosture.hasFaceStyle())
      {
        // The sentinel makes hipAngle differ from any real angle. A posture that sets the walk
        // mode therefore always yields a body rotation below.
        hipAngle = Float.MAX_VALUE;
      }
      if (lastPosition != null)
      {
        if (hipAngle != angle)
          host.addEvent(t, new RotateBodyEvent(this, angle, false, duration));
      }
    }

    // Remember this move's distance and angle, so the next call can detect stop/start transitions
    // and skip redundant rotations.
    previousFacing = facingDiff;
    hipAngle = angle;
  }

  /**
   * Add events that arrange for a change in the core body or the hat.
   *
   * @param t, the time of the event in the schedule.
   * @param newPosture, the desired posture.
   */
  public void addStanceEvents(float t, PoseState newPosture)
  {
    if (newPosture == null)
      return;

    // The fields are updated while scheduling, so later postures are compared against what is
    // already scheduled, not against the body's current state.
    if (newPosture.hasBodyType() && !newPosture.matchesBodyType(rootId))
    {
      rootId = newPosture.getBodyType();
      host.addEvent(t, new ChangeBodyEvent(this, rootId));
    }
    if (newPosture.hasHatType() && !newPosture.isHatType(stanceId))
    {
      stanceId = newPosture.getHatType();
      host.addEvent(t, new ChangeHatEvent(this, stanceId));
    }
  }

  /**
   * Add events that arrange for an equip change. 
   *
   * @param t, the time of the event in the schedule.
   * @param newPosture, the desired posture.
   */
  public void addStepEvents(float t, PoseState newPosture)
  {
    if (newPosture != null)
    {
      if (newPosture.hasEquipmentType() | newPosture.hasEquipmentGroup())
      {
        if (!newPosture.isEquipmentType(bodyPose))
        {
          bodyPose = newPosture.getEquipmentType();
          host.addEvent(t, new ChangeEquipmentEvent(this, bodyPose));
        }
      }
    }
    if (newPosture == null || !newPosture.hasTossStyle())
      return;
    if (newPosture.isSpinAction())
      return;

    // An action held over (not set explicitly on this posture) is scheduled only at time 0 or
    // earlier. Repeat actions are left to addStepRepeats.
    if (!newPosture.isTossSet() && t > 0)
      return;
    // A negative offsetY (the action time) starts the move that much earlier, and the duration is
    // at least 0.25. For example, t = 3 and offsetY = -0.5 give a 0.5-second move at 2.5.
    float now = Math.min(t + newPosture.offsetY, t);
    float duration = Math.max(Math.abs(newPosture.offsetY), 0.25f);
    host.addEvent(now, new MoveEquipmentEvent(this, newPosture.getTossStyle(), duration));
  }

  /**
   * Add the repeats of an equipment move described by a posture.
   *
   * @param t, time at which event will start playing.
   * @param newPosture, new posture with the repeat information to translate into equip
   * change events.
   * @param stepDuration, duration of the equip change.
   */
  public void addStepRepeats(float t, PoseState newPosture, float stepDuration)
  {
    if (newPosture == null)
      return;

    if ((newPosture.hasTossStyle()) && 
            (newPosture.isSpinAction()))
    {
      short step = newPosture.getTossStyle();
      float duration = stepDuration;
      int legDuration = 1;
      // Actions 1031 to 1033 split stepDuration into 2 to 4 back-to-back moves, so the total is
      // unchanged. Actions 1034 to 1036 play a single move 2 to 4 times as long. For example,
      // stepDuration 1.2 with 1032 schedules three 0.4-second moves at t, t + 0.4 and t + 0.8.
      if (step == 1031)
      { // divide the duration and repeat the move
        duration = stepDuration / 2.0f;
        legDuration = 2;
      }
      else if (step == 1032)
      {
        duration = stepDuration / 3.0f;
        legDuration = 3;
      }
      else if (step == 1033)
      {
        duration = stepDuration / 4.0f;
        legDuration = 4;
      }
      else if (step == 1034)
        duration = stepDuration * 2.0f;
      else if (step == 1035)
        duration = stepDuration * 3.0f;
      else if (step == 1036)
        duration = stepDuration * 4.0f;

      float now = t;
      for (int i = 0; i < legDuration; i++)
      {
        host.addEvent(now, new MoveEquipmentEvent(this, step, duration));
        now += duration;
      }
    }
  }

  boolean shouldStep(int stepDuration)
  {
    // Steps are spaced by gait: every frame for gait 2, every 2 frames for gait 1, and every 4
    // otherwise. For example, frame 10 with gait 1 allows the next step at frame 12. The initial
    // value of -1 lets the first call step.
    if (stepDuration >= nextStepFrame)
    {
      if (gaitType == 2)
        nextStepFrame = stepDuration + 1;
      else if (gaitType == 1)
        nextStepFrame = stepDuration + 2;
      else
        nextStepFrame = stepDuration + 4;
      return true;
    }

    return false;
  }

  float scaleStepDuration(float duration)
  {
    float newDuration = 0;

    // Scale the duration
    if (gaitType == 3)
      newDuration = duration * 4.0f;
    else if (gaitType == 1)
      newDuration = duration * 2.0f;
    else
      newDuration = duration;

    return newDuration;
  }

  int levelForDistance(float distance)
  {
    // Maps the distance covered in one move to a walk style by the midpoint boundaries. For
    // example, 0.5 exceeds 0.4688 but not 0.7292, so it gives STYLE_TWO.
    if (distance > speedBoundaryHigh)
      return WalkEvent.STYLE_FOUR;
    else if (distance > speedBoundaryMidHigh)
      return WalkEvent.STYLE_THREE;
    else if (distance > speedBoundaryMidLow)
      return WalkEvent.STYLE_TWO;
    else if (distance > speedBoundaryLow)
      return WalkEvent.STYLE_ONE;
    else
      return WalkEvent.STYLE_ZERO;
  }

  /**
   * Add the step, move and facing events for moving the performer to the given spot.
   *
   * @param time, the time of the events in the schedule
   * @param target, where the performer will end up
   * @param duration, the time requested to pass from point A to point B.
   */
  public void updateMovement(float time, PoseState oldPosture, PoseState posture, Vec2 target, int i, float duration)
  {
    float distance = target.distanceTo(lastPosition);
    boolean isMoving = (distance != 0.0f);
    boolean isFacingChanging = false;

    // Move control profiles to class state.
    if (posture.hasFaceStyle())
      walkMode = posture.getFaceStyle();
    if (posture.hasStandStyle())
      stepType = posture.getStandStyle();
    if (posture.hasPaceStyle())
      gaitType = posture.getPaceStyle();
    if (posture.hasWalkStyle())
      stepLevel = posture.getWalkStyle();
    // At step level 3, step type 2 is promoted to 3. This runs after all posture fields are
    // copied, so either field may come from an earlier posture.
    if (stepLevel == 3 && stepType == 2)
      stepType = 3;

    // If we have started or stopped moving, then we always need the step.
    boolean movementChanged = ((isMoving != wasMoving) || (time == 0.0f));
    wasMoving = isMoving;
    
    // Otherwise count frames to determine when to drop the step.
    boolean stepEvent = movementChanged ? true : shouldStep(i);

    if (isMoving == false)
    {
      // Not moving: no move event and no change of facing angle.
      if (stepEvent)
        host.addEvent(time, new StandEvent(this, stepType, scaleStepDuration(duration)));
    }
    else
    {
      isFacingChanging = this.isFacingChanging(time, posture, target);

      if (stepEvent)
      {
        // At level 2 the step direction comes from computeStepType (10 to 13, the directions
        // playCrabstep accepts). Other levels pass the level and the facing flag instead.
        if (stepLevel == 2)
          host.addEvent(time, new WalkEvent(this, computeStepType(time, posture, target), levelForDistance(distance), scaleStepDuration(duration)));
        else
          host.addEvent(time, new WalkEvent(this, stepLevel, levelForDistance(distance), isFacingChanging, scaleStepDuration(duration)));
      }
      host.addEvent(time, new MovePerformerEvent(this, target, duration));
    }
    // This must run before lastPosition is replaced, because angleTo measures the move from the
    // previous position.
    addFacingEvents(time, oldPosture, posture, target, distance, isFacingChanging, duration, isMoving);
    lastPosition = target;
  }

  /**
   * Move a body to a location without animating the steps.
   *
   * @param posture, the posture to start the performer with.
   * @param target, the position to put the body.
   */
  public void moveTo(PoseState posture, Vec2 target)
  {
    PoseState h = new PoseState(posture);
    Vec2 t = new Vec2(target);
    host.addEvent(0.0f, new StartPerformerEvent(this, t, h));
    lastPosition = t;
  }

  public void playIdle(boolean live)
  {
    this.resetAngleOffset();
    body.playLowerBody("idle", 0.01f, LoopMode.DontLoop);
  }

  public void playMarch(int march, float duration)
  {
    if (march == 2)
      body.playLowerBody("march in place", duration, LoopMode.DontLoop);
    else if (march == 3)
      body.playLowerBody("highstep march in place", duration, LoopMode.DontLoop);
    else
      body.playLowerBody("idle", duration, LoopMode.DontLoop);

    // After a march the step type records the march, and the step level is cleared.
    stepType = march;
    stepLevel = -1;
  }

  public void playCrabstep(int direction, int style, float duration)
  {
    if (direction == 10)
      playStepAnimation(1, style, false, duration);
    else if (direction == 11)
      playStepAnimation(1, style, true, duration);
    else if (direction == 12)
    {
      if (style == WalkEvent.STYLE_FOUR)
        body.playLowerBody("Crabstep 6 to 5 L", duration, LoopMode.DontLoop);
      else if (style == WalkEvent.STYLE_THREE)
        body.playLowerBody("Crabstep 6 to 5 L", duration, LoopMode.DontLoop);
      else if (style == WalkEvent.STYLE_TWO)
        body.playLowerBody("Crabstep 8 to 5 L", duration, LoopMode.DontLoop);
      else
        body.playLowerBody("Crabstep 16 to 5 L", duration, LoopMode.DontLoop);
    }
    else if (direction == 13)
    {
      if (style == WalkEvent.STYLE_FOUR)
        body.playLowerBody("Crabstep 6 to 5 R", duration, LoopMode.DontLoop);
      else if (style == WalkEvent.STYLE_THREE)
        body.playLowerBody("Crabstep 6 to 5 R", duration, LoopMode.DontLoop);
      else if (style == WalkEvent.STYLE_TWO)
        body.playLowerBody("Crabstep 8 to 5 R", duration, LoopMode.DontLoop);
      else
        body.playLowerBody("Crabstep 16 to 5 R", duration, LoopMode.DontLoop);
    }
  }

  /**
   * Play the lower body animation for one step.
   *
   * @param step - kind of step to take.
   * @param direction - the walk style level of the step.
   * @param backwards - whether to walk backwards.
   * @param duration - how long is the move
   */
  public void playStepAnimation(int step, int direction, boolean backwards, float duration)
  {
    if (backwards == true)
    {
      if (step == 3)
        body.playLowerBody("8 to 5 backwards", duration, LoopMode.DontLoop);
      else if (direction == WalkEvent.STYLE_FOUR)
        body.playLowerBody("6 to 5 backwards", duration, LoopMode.DontLoop);
      else if (direction == WalkEvent.STYLE_THREE)
        body.playLowerBody("6 to 5 backwards", duration, LoopMode.DontLoop);
      else if (direction == WalkEvent.STYLE_TWO)
        body.playLowerBody("8 to 5 backwards", duration, LoopMode.DontLoop);
      else if (direction == WalkEvent.STYLE_ONE)
        body.playLowerBody("16 to 5 backwards", duration, LoopMode.DontLoop);
      else
        body.playLowerBody("24 to 5 backwards", duration, LoopMode.DontLoop);

    }
    else
    {
      if (step == 3)
      {
        if (direction == WalkEvent.STYLE_FOUR)
          body.playLowerBody("highstep 6 to 5 front", duration, LoopMode.DontLoop);
        else if (direction == WalkEvent.STYLE_THREE)
          body.playLowerBody("highstep 6 to 5 front", duration, LoopMode.DontLoop);
        else if (direction == WalkEvent.STYLE_TWO)
          body.playLowerBody("highstep 8 to 5 front", duration, LoopMode.DontLoop);
        else if (direction == WalkEvent.STYLE_ONE)
          body.playLowerBody("highstep 16 to 5 front", duration, LoopMode.DontLoop);
        else
          body.playLowerBody("highstep 24 to 5 front", duration, LoopMode.DontLoop);
      }
      else
      { // default step is front walk
        if (direction == WalkEvent.STYLE_FOUR)
          body.playLowerBody("4 to 5 front", duration, LoopMode.DontLoop);
        else if (direction == WalkEvent.STYLE_THREE)
          body.playLowerBody("6 to 5 front", duration, LoopMode.DontLoop);
        else if (direction == WalkEvent.STYLE_TWO)
          body.playLowerBody("8 to 5 front", duration, LoopMode.DontLoop);
        else if (direction == WalkEvent.STYLE_ONE)
          body.playLowerBody("16 to 5 front", duration, LoopMode.DontLoop);
        else
          body.playLowerBody("24 to 5 front", duration, LoopMode.DontLoop);
      }
    }
    // Each step animation clears the step type.
    stepType = -1;
  }

  /**
   * Change the body to the given pose index.
   *
   * @param index - pose index.
   * @param transitionTime - how long to get to that pose, or -1
   */
  public void setPoseIndex(int index, float transitionTime)
  {
    // The index is kept so reapplyPose can replay it, for example after setRootId reloads the
    // body. Any time other than -1 is raised to at least 0.25, including 0.
    queuedPoseIndex = index;
    if (transitionTime == -1.0f)
      body.playEquipAnim(index, -1.0f);
    else
      body.playEquipAnim(index, Math.max(transitionTime, 0.25f));

  }

  public void setPoseIndexInstant(int index)
  {
    queuedPoseIndex = index;
    body.playEquipAnim(index, 0.0f);
  }

  /**
   * Re-assign the queued pose without a transition period.
   */
  public void reapplyPose()
  {
    if (queuedPoseIndex == -1)
      return;

    body.playEquipAnim(queuedPoseIndex, 0.0f);
  }

  public void setLocation(Vector3f location, boolean animate)
  {
    Vec2 newLocation = new Vec2(location.x, location.z);
    if (newLocation.isEqualTo(lastPosition))
      return;

    lastPosition = newLocation;
    host.updatePerformerPosition(this, location.x, location.z, animate);
    if (nameTag != null)
      nameTag.updatePosition(location.x, location.z, animate);

    updateLevel(animate);
  }

  public void setPosition(Vec2 newLocation, boolean includeHip, boolean animate)
  {
    // includeHip forces the host and name tag update even when the position is unchanged.
    if (newLocation.isEqualTo(lastPosition) && includeHip == false)
      return;

    lastPosition = newLocation;

    // Send to the GameContext:
    float x = lastPosition.x;
    float z = lastPosition.y;
    host.updatePerformerPosition(this, x, z, animate);
    if (nameTag != null)
      nameTag.updatePosition(x, z, animate);

    updateLevel(animate);
  }

  /**
   * Move the body to the given location, if it differs from the last one.
   */
  public void setPositionKeepAngle(Vec2 location, boolean live)
  {
    setPosition(location, false, live);
  }

  /**
   * Move the body to the location (1000, 1000).
   */
  public void resetPosition(boolean live)
  {
    setPositionKeepAngle(new Vec2(1000, 1000), live);
  }

  /**
   * Refresh the body's and name tag's position using the stored lastPosition.
   */
  public void refreshPosition(boolean animate)
  {
    // Unlike setPosition, this does not recompute the level.
    if (lastPosition == null)
      return;

    float x = lastPosition.x;
    float z = lastPosition.y;
    host.updatePerformerPosition(this, x, z, animate);
    if (nameTag != null)
      nameTag.updatePosition(x, z, animate);
  }

  public float getHipAngle()
  {
    return hipAngle;
  }

  /**
   * Shifts current by a full turn so it lies within pi of target, then pulls it onto target's side
   * of zero. For example, current -3.0 and target 3.0 give about 3.283.
   */
  public float wrapAngle(float current, float target)
  {
    float result = current;
    if (target - current > (float)Math.PI)
      result += (float)(Math.PI * 2);

    if (result - target > (float)Math.PI)
      result -= (float)(Math.PI * 2);

    if (target < 0 && result > (float)(Math.PI * 0.5f))
      result -= (float)(Math.PI * 2.0f);
    if (target > (float)(Math.PI * 0.5f) && result < 0)
      result += (float)(Math.PI * 2.0f);

    return result;
  }

  public void setHipAngle(float angle, boolean keepContentsOrientation, boolean live)
  {
    // Float.MAX_VALUE is the no-angle sentinel and is replaced by 0.
    if (angle == Float.MAX_VALUE)
    {
      if (GameContext.DEBUG)
        System.out.println("trying to set angle to NO_ANGLE at setHipAngle (1)");
      angle = 0;
    }

    // keepContentsOrientation forces the host update even when the angle is unchanged.
    if (angle == hipAngle && keepContentsOrientation == false)
      return;

    host.updatePerformerHipAngle(this, angle, live);
    hipAngle = angle;
  }

  public void setHipAngleSafe(float angle, boolean live)
  {
    if (angle == Float.MAX_VALUE)
    {
      if (GameContext.DEBUG)
        System.out.println("trying to set angle to NO_ANGLE at setHipAngle (2)");
      angle = 0;
    }

    setHipAngle(angle, false, live);
  }

  public float getTargetHipAngle()
  {
    return targetHipAngle;
  }

  /*
   * This function takes the hip angle and target angle and sets the
   * angle offset to compensate for the difference between the two.
   */
  public void updateHipAngle()
  {
    // Offsets the spine by the short way round. For example, a target of -3.0 against a hip of 3.0
    // gives an offset of about 0.283, not -6.0.
    float delta = wrapAngle(targetHipAngle, hipAngle) - hipAngle;
    applyAngleOffset(delta);
  }

  public void setTargetHipAngle(float nextHipAngle)
  {
    targetHipAngle = nextHipAngle;
    updateHipAngle();
  }

  public void setAngleOffset(float spineAngle, boolean live)
  {
    if (spineAngle != angleOffset)
    {
      // Only non-live calls change the spine. A live call leaves both the body and angleOffset
      // untouched.
      if (live == false)
      {
        body.updateSpine(spineAngle);
        angleOffset = spineAngle;
      }
    }
  }

  void applyAngleOffset(float angle)
  {
    setAngleOffset(angle, false);
  }

  public float getAngleOffset()
  {
    return angleOffset;
  }

  public void applyAngleOffsetNow()
  {
    body.updateSpine(angleOffset);
  }

  public void resetAngleOffset()
  {
    angleOffset = 0;
    body.updateSpine(angleOffset);
  }

  public void resetHipTarget()
  {
    targetHipAngle = 0.0f;
    applyAngleOffset(0.0f);
  }

  public void setRootId(int newId, boolean live)
  {
    if (rootId == newId)
      return;

    // The performer is detached before the root changes and reattached after the body is looked up
    // again. A null posture keeps the stored pose and stance.
    host.detachPerformer(this, false, live);
    rootId = newId;
    initialize(null, live);
    host.attachPerformer(this, live);
  }

  public void setBodyPose(int index, boolean live)
  {
    if (bodyPose == index)
      return;

    body.setBodyPose(index, live);
    bodyPose = index;
    queuedPoseIndex = -1;
  }

  public void setStance(int index, boolean live)
  {
    if (stanceId == index)
      return;

    body.setStance(index, live);
    stanceId = index;
  }
  private int computeStepLevel()
  {
    int result = 0;
    // Only pickable cameras count, and the result only rises. The highest band over all cameras
    // wins: 2 below 20, 1 below 40, otherwise 0. With no pickable camera the level is 0.
    for (ChaseCam camera : host.getChaseCams())
    {
      if (!camera.isPickable(getRootNode().getWorldBound()))
        continue;

      if (getRootNode().getLocalTranslation().distance(camera.getPosition()) < 20.0f)
        result = 2;
      else if (getRootNode().getLocalTranslation().distance(camera.getPosition()) < 40.0f)
        result = Math.max(result, 1);
      else
        result = Math.max(result, 0);
    }
    return result;
  }

  void setLevel(int newLevel, boolean live)
  {
    // Detach and reattach happen only when the level actually changes.
    if (body.isLevel(newLevel))
      return;

    host.detachPerformer(this, false, live);
    body.setLevel(newLevel);
    host.attachPerformer(this, live);
  }

  void updateLevel(boolean live)
  {
    int currentLevel = computeStepLevel();
    setLevel(currentLevel, live);
  }

  /**
   * The body's current level of detail.
   */
  public int getStepLevel()
  {
    return body.getLevel();
  }

  void addToScene(boolean live)
  {
    host.getChaseCams().updateAll(this);
  }

  String getPerformerName()
  {
    return (definition == null) ? "" : definition.getName();
  }

  void setLabelEnabled(boolean flag)
  {
    labelEnabled = flag;
  }

  boolean isLabelEnabled()
  {
    return labelEnabled;
  }

  public void loadFrom(PoseState defaultPose)
  {
    // A null lastPosition makes the next angleTo return 0. nextStepFrame -1 makes the next
    // shouldStep fire, and previousFacing -1 counts the first stationary move as a change.
    lastPosition = null;

    rootId = -1;
    bodyPose = -1;
    stanceId = -1;

    queuedPoseIndex = -1;

    stepLevel = defaultPose.getWalkStyle();
    stepType = defaultPose.getStandStyle();
    walkMode = defaultPose.getFaceStyle();
    gaitType = defaultPose.getPaceStyle();

    hipAngle = defaultPose.getFaceAngle();
    angleOffset = 0.0f;
    targetHipAngle = 0.0f;

    nextStepFrame = -1;

    lastAngle = 0.0f;
    facingSide = 0;
    previousFacing = -1.0f;
  }

  public void release(boolean live)
  {
    body.release(live);
    body = null;
    if (nameTag != null)
      nameTag.release(live);
    nameTag = null;
  }

  public boolean isReady()
  {
    return !body.isDisposed();
  }

  public Vector3f getBounds(Vec2 theLocation)
  {
    return host.toWorld(theLocation, getRootNode());
  }

  public void setDefinition(Marker2 newDef, char facing, boolean live)
  {
    definition = newDef;
    facingSymbol = "" + facing;

    // A tag is created only once and only when labels are enabled. Later definitions just update
    // its text.
    if (nameTag == null)
    {
      if (labelEnabled)
        nameTag = new NameTag(this);

    }
    else
      nameTag.setText(getDisplayName());

    addToScene(live);
  }

  public void setId(int id)
  {
    performerId = id;
  }

  public int getId()
  {
    return performerId;
  }

  String getDisplayName()
  {
    return (definition == null) ? "" : definition.getLabel();
  }

  String getFacingSymbol()
  {
    return facingSymbol;
  }

  public Spatial getRootNode()
  {
    return body.getActiveModel();
  }

  @Override
  public String toString()
  {
    StringBuffer description = new StringBuffer("RVPerformer: ID=" + performerId);
    if (body != null)
      description.append(" LOD=" + getStepLevel() + " Body=" + body.getName());

    return description.toString();
  }
}
