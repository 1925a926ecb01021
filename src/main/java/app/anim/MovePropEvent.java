package app.anim;

import app.core.Vec2;
import app.performer.GameContext;
import app.performer.Prop;
import com.jme3.math.Vector3f;
import com.jme3.math.FastMath;
import com.jme3.scene.Node;

/**
 * Event for moving props in the scene.
 */
public class MovePropEvent extends PerformerEvent {
    private GameContext scene;
    private Prop prop;
    private Node node;
    private Vector3f startPosition;
    private Vector3f endPosition;
    private float startValue;
    private float endValue;

    private float progress = 0.0F;

    /**
     * Create Event.
     *
     * @param scene A reference to the scene.
     * @param prop The {@code Prop} to move (can't be null).
     * @param pos The position to move to.
     * @param heading The heading to move to.
     * @param duration The target duration to take.
     */
    public MovePropEvent(GameContext scene, Prop prop, Vec2 pos,
        float heading, float duration) {
        this.scene = scene;
        this.prop = prop;
        node = prop.getPropNode();
        // The target is converted to world coordinates once, here, using the prop's node; the
        // start is taken later in onPlay().
        endPosition = scene.toWorld(pos, node);
        endValue = heading;

        setDuration(duration);
    }

    @Override
    public void onPlay() {
        if (finished) return;

        // The start is captured when the event begins, not when it is built, so the move runs from
        // wherever the node is at that moment.
        startPosition = node.getWorldTranslation().clone();
        startValue = prop.getOffset();

        // instant jump to the end state
        if (duration == 0.0F) {
            // With zero duration the end state is applied at once; onUpdate() then only stops.
            prop.setOffset(endValue, false);
            scene.setPosition(node, endPosition, false);
        }
    }

    @Override
    public void onUpdate(float tpf) {
        if (finished) return;

        // a zero duration event has nothing left to animate
        if (duration == 0.0F) {
            stop();
            return;
        }

        // One step adds at most 1.0, so a long frame cannot overshoot by more than that; e.g. tpf
        // 0.1 at rate 0.5 adds 0.05.
        progress += Math.min(tpf * speed, 1.0F);

        // progress is a 0-1 completion factor for the interpolation
        prop.setOffset(FastMath.interpolateLinear(progress, startValue, endValue), false);

        scene.setPosition(node,
            FastMath.interpolateLinear(progress, startPosition, endPosition),
            false);

        // if complete, then stop
        if (progress > 1.0F)
            stop();
    }

    @Override
    public void onStop() {
        // Marking the event finished makes onPlay() and onUpdate() return early after the
        // references below are dropped.
        finished = true;
        progress = 0.0F;
        scene = null;
        prop = null;
        node = null;
    }

    @Override
    public String toString() {
        final StringBuilder text =
            new StringBuilder(padName("RVMovePropEvent"));

        text.append("startPosition=");
        text.append(startPosition);
        text.append(" endPosition:");
        text.append(endPosition);

        return text.toString();
    }
}
