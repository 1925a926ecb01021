package app.anim;

import app.performer.GameContext;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;

/**
 * Event to move a spotlight in the scene to a new position.
 */
public class MoveSpotlightEvent extends PerformerEvent {
    private GameContext scene;
    private Geometry node;
    private Vector3f startPosition;
    private Vector3f endPosition;

    private float progress = 0.0F;

    /**
     * Create {@code Event} object.
     *
     * @param scene A reference to the scene to move the light in.
     * @param pos A world-coordinates Vector.
     * @param duration The time to take moving to the new position.
     */
    public MoveSpotlightEvent(GameContext scene, Vector3f pos,
        float duration) {
        this.scene = scene;
        node = scene.getSpotlight();
        // The position is used as given in world coordinates, with no conversion as in
        // MovePropEvent.
        endPosition = pos;

        setDuration(duration);
    }

    @Override
    public void onPlay() {
        if (finished) return;

        // Captured when the event begins, so the move starts from the light's position at that
        // moment.
        startPosition = node.getWorldTranslation().clone();

        // instant jump to the end state
        if (duration == 0.0F)
            scene.setPosition(node, endPosition, false);
    }

    @Override
    public void onUpdate(float tpf) {
        if (finished) return;

        // a zero duration event has nothing left to animate
        if (duration == 0.0F) {
            stop();
            return;
        }

        // One step adds at most 1.0; e.g. tpf 0.02 at rate 2 adds 0.04.
        progress += Math.min(tpf * speed, 1.0F);

        // progress is a 0-1 completion factor for the interpolation
        Vector3f p =
            com.jme3.math.FastMath.interpolateLinear(progress, startPosition,
                endPosition);

        scene.setPosition(node, p, false);

        // if complete, then stop
        if (progress > 1.0F)
            stop();
    }

    @Override
    public void onStop() {
        // Marking the event finished makes onPlay() and onUpdate() return early once the references
        // are cleared.
        finished = true;
        progress = 0.0F;
        scene = null;
        node = null;
    }

    @Override
    public String toString() {
        final StringBuilder text =
            new StringBuilder(padName("RVMoveSpotlightEvent"));

        text.append("startPosition=");
        text.append(startPosition);
        text.append(" endPosition:");
        text.append(endPosition);

        return text.toString();
    }
}
