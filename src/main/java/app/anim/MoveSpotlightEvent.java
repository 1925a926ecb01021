package app.anim;

import app.performer.GameContext;
import com.jme3.math.b_2;
import com.jme3.s.d_2;

/**
 * Event to move a spotlight in the scene to a new position.
 */
public class MoveSpotlightEvent extends PerformerEvent {
    private GameContext scene;
    private d_2 node;
    private b_2 startPosition;
    private b_2 endPosition;

    private float progress = 0.0F;

    /**
     * Create {@code Event} object.
     *
     * @param scene A reference to the scene to move the light in.
     * @param pos A world-coordinates Vector.
     * @param duration The time to take moving to the new position.
     */
    public MoveSpotlightEvent(GameContext scene, b_2 pos,
        float duration) {
        this.scene = scene;
        node = scene.getSpotlight();
        // The position is used as given in world coordinates, with no conversion as in
        // MovePropEvent.
        endPosition = pos;

        setDuration(duration);
    }

    @Override
    public void begin() {
        if (finished) return;

        // Captured when the event begins, so the move starts from the light's position at that
        // moment.
        startPosition = node.bx().clone();

        // instant jump to the end state
        if (duration == 0.0F)
            scene.setPosition(node, endPosition, false);
    }

    @Override
    public void update(float tpf) {
        if (finished) return;

        // a zero duration event has nothing left to animate
        if (duration == 0.0F) {
            finish();
            return;
        }

        // One step adds at most 1.0; e.g. tpf 0.02 at rate 2 adds 0.04.
        progress += Math.min(tpf * rate, 1.0F);

        // progress is a 0-1 completion factor for the interpolation
        b_2 p =
            com.jme3.math.g.a(progress, startPosition,
                endPosition);

        scene.setPosition(node, p, false);

        // if complete, then stop
        if (progress > 1.0F)
            finish();
    }

    @Override
    public void release() {
        // Marking the event finished makes begin() and update() return early once the references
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
