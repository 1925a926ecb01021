package app.performer;

/**
 * Starts enabled, so the caption shows the featured performer, or the waiting note, rather than
 * only the camera name.
 */
public class EnabledChaseCam extends ChaseCam {
    public EnabledChaseCam(GameContext view, com.jme3.o.a_2 cam, com.jme3.s.j spatial) {
        super(view, cam, spatial);
        this.enabled=true;
    }
}
