package app.anim;

import app.core.Vec2;
import app.performer.GameContext;
import app.performer.Prop;
import com.jme3.math.b_2;
import com.jme3.math.g;
import com.jme3.s.e;

/**
 * Event for moving props in the scene.
 */
public class MovePropEvent extends PerformerEvent {
    private GameContext scene;
    private Prop camera;
    private e node;
    private b_2 startPosition;
    private b_2 endPosition;
    private float startValue;
    private float endValue;

    private float progress = 0.0F;

    /**
     * Create Event.
     *
     * @param scene A reference to the scene.
     * @param camera The {@code Prop} to move (can't be null).
     * @param pos The position to move to.
     * @param heading The heading to move to.
     * @param duration The target duration to take.
     */
    public MovePropEvent(GameContext scene, Prop camera, Vec2 pos,
        float heading, float duration) {
        this.scene = scene;
        this.camera = camera;
        node = camera.getPropNode();
        // The target is converted to world coordinates once, here, using the prop's node; the
        // start is taken later in begin().
        endPosition = scene.toWorld(pos, node);
        endValue = heading;

        setDuration(duration);
    }

    @Override
    public void begin() {
        if (finished) return;

        // The start is captured when the event begins, not when it is built, so the move runs from
        // wherever the node is at that moment.
        startPosition = node.bx().clone();
        startValue = camera.getOffset();

        // instant jump to the end state
        if (duration == 0.0F) {
            // With zero duration the end state is applied at once; update() then only finishes.
            camera.setOffset(endValue, false);
            scene.setPosition(node, endPosition, false);
        }
    }

    @Override
    public void update(float tpf) {
        if (finished) return;

        // a zero duration event has nothing left to animate
        if (duration == 0.0F) {
            finish();
            return;
        }

        // One step adds at most 1.0, so a long frame cannot overshoot by more than that; e.g. tpf
        // 0.1 at rate 0.5 adds 0.05.
        progress += Math.min(tpf * rate, 1.0F);

        // progress is a 0-1 completion factor for the interpolation
        camera.setOffset(g.for_(progress, startValue, endValue), false);

        scene.setPosition(node,
            com.jme3.math.g.a(progress, startPosition, endPosition),
            false);

        // if complete, then stop
        if (progress > 1.0F)
            finish();
    }

    @Override
    public void release() {
        // Marking the event finished makes begin() and update() return early after the references
        // below are dropped.
        finished = true;
        progress = 0.0F;
        scene = null;
        camera = null;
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
