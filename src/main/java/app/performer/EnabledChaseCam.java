/*
 * A chase camera view with enabled set, so its caption lists performer details.
 */
package app.performer;

public class EnabledChaseCam extends ChaseCam {
    public EnabledChaseCam(GameContext view, com.jme3.renderer.Camera cam, com.jme3.scene.Spatial spatial) {
        super(view, cam, spatial);
        this.enabled=true;
    }
}
