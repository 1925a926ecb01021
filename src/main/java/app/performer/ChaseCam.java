/*
 * Wraps the engine's chase camera as one named view laid out as a sub-rectangle of the shared
 * panel. Each view draws its own caption and gray frame in the GUI node and renders the scene into
 * its own main viewport. attach sets the viewport fractions, creates the viewport through
 * ShadowHelper, then builds text and borders; detach undoes these steps. Whether the view is
 * attached depends only on whether ShadowHelper holds a viewport. The featured performer lives in
 * target, while the superclass's target field holds that performer's root node, and rebindTarget
 * moves this control between root nodes so the camera follows it.
 */
package app.performer;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;

import javax.swing.JPanel;

public class ChaseCam extends com.jme3.input.ChaseCamera {

    /**
     * Owning context; it supplies the panel, GUI node, asset and render managers, and the attach,
     * detach and move calls that take an instant flag.
     */
    private GameContext view;
    /**
     * The featured performer; separate from super.target, which is the spatial this control is
     * added to.
     */
    Performer target= null;
    /**
     * Camera location as seen by the last hasMoved call that reported a change.
     */
    private Vector3f lastPosition= new Vector3f();
    /**
     * Owns this view's viewport and optional shadow processor; a non-null viewport is what makes
     * the view count as attached.
     */
    private ShadowHelper shadow= new ShadowHelper();
    private com.jme3.font.BitmapFont font= null;
    private com.jme3.font.BitmapText text= null;
    /**
     * Viewport fractions of the panel's width and height, set by attach and reused for the caption
     * position and the borders.
     */
    private float left;
    private float top;
    private float bottom;
    private float right;
    private com.jme3.scene.Geometry topBorder;
    private com.jme3.scene.Geometry bottomBorder;
    private com.jme3.scene.Geometry rightBorder;
    private com.jme3.scene.Geometry leftBorder= null;
    /**
     * When false the caption shows only the camera name; EnabledChaseCam sets it true in its
     * constructor.
     */
    boolean enabled= false;
    /**
     * Result of the last saveState call; null until that is called.
     */
    private CameraState savedState=null;


    public ChaseCam( GameContext view,com.jme3.renderer.Camera cam,com.jme3.scene.Spatial spatial) {
        super(cam,spatial,view.getInputManager());
        this.view= view;
        init();
    }

    /**
     * Deletes the superclass's named input mappings, then turns on smoothing and drag-to-rotate.
     */
    private void init() {
        bindKeys();
        setSmoothMotion(true);
        setDragToRotate(true);
    }

     /**
      * When not enabled the caption is just the name. Otherwise it lists the display name, facing
      * symbol and label, skipping empty parts. Example: name Front, empty display name, symbol X,
      * label Bob gives "Front Cam   (Symbol: X   Label: Bob)".
      */
     private void updateLabel(boolean instant) {
        if (!this.enabled) {
            text.setText(cam.getName() + " Cam");
        } else {
            if (target == null) {
                text.setText(cam.getName() + " Cam  (waiting for spot lit performer to feature)");
            } else {
                StringBuffer title= new StringBuffer(cam.getName()+" Cam   (");
                String desc= target.getDisplayName();
                if (desc.length() > 0 ) title.append(desc + "   ");
                title.append("Symbol: " + target.getFacingSymbol());
                String label= target.getPerformerName();
                if (label.length() > 0) { title.append("   Label: " + label); }
                title.append(")");
                text.setText(title.toString());
            }
        }
        // The local left shadows the field: left is the viewport's left edge in pixels plus 4.
        // bottom is the viewport's upper edge in engine terms, so the text is anchored at the top
        // of the viewport.
        float left= this.left * view.getPanel().getWidth() + 4;
        float bot = this.bottom * view.getPanel().getHeight();

        this.view.setLocalTranslation(this.text, left, bot, 0, instant);
    }

    /**
     * Detaches the previous four lines before creating new ones, so repeated refreshes after a
     * resize or layout change do not stack frames.
     */
    private void buildBorders(boolean instant) {
        int w = view.getPanel().getWidth();
        int h = view.getPanel().getHeight();
        float width = 3f;

        view.detach(view.getGuiNode(), this.leftBorder, instant);
        view.detach(view.getGuiNode(), this.rightBorder, instant);
        view.detach(view.getGuiNode(), this.bottomBorder, instant);
        view.detach(view.getGuiNode(), this.topBorder, instant);

        // One unshaded gray material is shared by all four lines.
        com.jme3.material.Material mat = new com.jme3.material.Material(view.getAssetManager(),
                "Common/MatDefs/Misc/Unshaded.j3md");
        mat.setColor("Color", ColorRGBA.Gray);

        // Endpoints are viewport fractions times panel pixels; e.g. right 0.5 on an 800-pixel-wide
        // panel puts this vertical line at x=400.
        com.jme3.scene.shape.Line line = new com.jme3.scene.shape.Line(new Vector3f(this.right * w, this.top * h, 0), new Vector3f(this.right * w, this.bottom * h, 0));
        line.setLineWidth(width);
        this.rightBorder= new com.jme3.scene.Geometry(cam.getName() + "Right Border", line);
        this.rightBorder.setMaterial(mat);
        this.rightBorder.setCullHint(com.jme3.scene.Spatial.CullHint.Never);
        this.rightBorder.setShadowMode(com.jme3.renderer.queue.RenderQueue.ShadowMode.Receive);
        this.rightBorder.setQueueBucket(com.jme3.renderer.queue.RenderQueue.Bucket.Gui);

        view.attach(view.getGuiNode(), this.rightBorder, instant);

        line = new com.jme3.scene.shape.Line(new Vector3f(this.left * w, this.top * h, 0), new Vector3f(this.left * w, this.bottom * h, 0));
        line.setLineWidth(width);
        this.leftBorder= new com.jme3.scene.Geometry(cam.getName() + "Left Border", line);
        this.leftBorder.setMaterial(mat);
        this.leftBorder.setCullHint(com.jme3.scene.Spatial.CullHint.Never);
        this.leftBorder.setShadowMode(com.jme3.renderer.queue.RenderQueue.ShadowMode.Receive);
        this.leftBorder.setQueueBucket(com.jme3.renderer.queue.RenderQueue.Bucket.Gui);

        view.attach(view.getGuiNode(), this.leftBorder, instant);

        // This line lies at the bottom field's height, which is the viewport's upper edge, so it
        // is stored as the top border; the next line uses the lower edge.
        line = new com.jme3.scene.shape.Line(new Vector3f(this.right * w, this.bottom * h, 0), new Vector3f(this.left * w, this.bottom * h, 0));
        line.setLineWidth(width);
        this.topBorder= new com.jme3.scene.Geometry(cam.getName() + "Top Border", line);
        this.topBorder.setMaterial(mat);
        this.topBorder.setCullHint(com.jme3.scene.Spatial.CullHint.Never);
        this.topBorder.setShadowMode(com.jme3.renderer.queue.RenderQueue.ShadowMode.Receive);
        this.topBorder.setQueueBucket(com.jme3.renderer.queue.RenderQueue.Bucket.Gui);

        view.attach(view.getGuiNode(), this.topBorder,  instant);

        line = new com.jme3.scene.shape.Line(new Vector3f(this.right * w, this.top * h, 0), new Vector3f(this.left * w, this.top * h, 0));
        line.setLineWidth(width);
        this.bottomBorder= new com.jme3.scene.Geometry(cam.getName() + "Bottom Border", line);
        this.bottomBorder.setMaterial(mat);
        this.bottomBorder.setCullHint(com.jme3.scene.Spatial.CullHint.Never);
        this.bottomBorder.setShadowMode(com.jme3.renderer.queue.RenderQueue.ShadowMode.Receive);
        this.bottomBorder.setQueueBucket(com.jme3.renderer.queue.RenderQueue.Bucket.Gui);

        view.attach(view.getGuiNode(), this.bottomBorder, instant);
    }

    /**
     * Replaces any previous caption with a new white text of size 15, then fills and positions it
     * through updateLabel.
     */
    private void buildText(boolean instant) {
        view.detach(view.getGuiNode(), this.text,  instant);

        this.font= view.getAssetManager().loadFont("Interface/Fonts/Default.fnt");
        this.text= new com.jme3.font.BitmapText(this.font,false);
        this.text.setSize(15);
        this.text.setColor(ColorRGBA.White);

        view.attach(view.getGuiNode(), this.text, instant);
        updateLabel(instant);
    }

    /**
     * Removes the input mappings the superclass registered under these names.
     */
    void bindKeys() {
        inputManager.deleteMapping("ChaseCamDown");
        inputManager.deleteMapping("ChaseCamUp");
        inputManager.deleteMapping("ChaseCamZoomIn");
        inputManager.deleteMapping("ChaseCamZoomOut");
        inputManager.deleteMapping("ChaseCamMoveLeft");
        inputManager.deleteMapping("ChaseCamMoveRight");
        inputManager.deleteMapping("ChaseCamToggleRotate");
    }
    
    /**
     * Registers with input again and restores drag-to-rotate, trailing and rotation toggling on
     * mouse button 0 (the left button).
     */
    void reset() {
        registerWithInput(inputManager);
        setDragToRotate(true);
        setTrailingEnabled(true);
        setToggleRotationTrigger(new com.jme3.input.controls.MouseButtonTrigger(0));
    }

    /**
     * A target only counts while this view is attached.
     */
    boolean hasTarget() {
        if (!isAttached()) return(false);
        if(target != null) { return(true); } else { return(false); }
    }

    /**
     * Id -1 never matches, so performers without a real id are never treated as this view's
     * target.
     */
    boolean isTargetId(int id) {
        if (!isAttached()) return(false);
        if(target == null) return(false);
        if (id == -1) return(false);
        if (id == target.getId()) return(true);
        return(false);
    }

    /**
     * Ignores a repeat of the current target and any performer whose id is -1. Passing null clears
     * the performer, and rebindTarget then removes this control from the old root node.
     */
    void setTarget( Performer target,boolean instant) {
        if (target == this.target) return;
        if (target != null && target.getId() == -1) return;
        this.target= target;
        rebindTarget(this.target);

        refresh(instant);
    }

    void rebindTarget( Performer target) {
        // Returns early when the control already sits on the performer's current root. So calling
        // this after a performer has replaced its root moves the control onto the new node.
        if (target != null && target != this.target) this.target=target;

        if (this.target != null && this.target.getRootNode() == super.target) return;

        if (super.target != null) super.target.removeControl(this);
        if (this.target != null) {
            super.target= this.target.getRootNode();
            if (super.target != null) super.target.addControl(this);
        }
    }

    /**
     * Re-binds only when the featured performer is this view's target, so the control follows that
     * performer's current root node.
     */
    void onFeatured(Performer p) {
        if (isTargetId(p.getId())) rebindTarget(p);
    }

    public boolean isAttached() {
        return this.shadow.isAttached();
    }

    /**
     * Order: GUI pieces first, then the viewport through ShadowHelper, which clears the attached
     * state, then the main view registered under this camera's name.
     */
    void detach( boolean instant) {
        if (!isAttached()) return;
        
        view.detach(view.getGuiNode(), this.text, instant);

        view.detach(view.getGuiNode(), this.leftBorder, instant);
        view.detach(view.getGuiNode(), this.rightBorder, instant);
        view.detach(view.getGuiNode(), this.bottomBorder, instant);
        view.detach(view.getGuiNode(), this.topBorder, instant);

        this.shadow.detach();
        view.getRenderManager().removeMainView(this.getName());
    }

    /**
     * A second call while attached is ignored, so the rectangle can only change after detach.
     */
    void attach( float l, float r, float t, float b, boolean shadow, boolean instant) {
        if (isAttached()) return;

        this.left= l;
        this.top= t;
        this.right= r;
        this.bottom= b;

        // Takes the root node off the context's own viewport, leaving the scene to be drawn by the
        // per-camera viewports.
        view.getViewPort().detachScene(view.getRootNode());
        this.shadow.attach(shadow);
        // Camera.setViewPort takes left, right, bottom, top. So the field named top becomes the
        // viewport's lower edge and the field named bottom its upper edge.
        cam.setViewPort(this.left, this.right, this.top, this.bottom);
        // Matches the camera to the panel's pixel size; the false flag leaves the frustum's aspect
        // unchanged.
        cam.resize(view.getPanel().getWidth(), view.getPanel().getHeight(), false);
        buildText(instant);
        buildBorders(instant);
    }

    /**
     * Tests a panel-pixel point against this viewport. Example: fractions 0..0.5 across and 0.5..1
     * up on an 800x600 panel span x 0..400 and y 300..600, so (100,400) is inside.
     */
    boolean containsPoint( Vector2f pt) {
        JPanel area= view.getPanel();
        float bot = cam.getViewPortTop() * area.getHeight();
        float top = cam.getViewPortBottom() * area.getHeight();
        float left= cam.getViewPortLeft() * area.getWidth();
        float right= cam.getViewPortRight() * area.getWidth();

        if (pt.x >= left && pt.x <= right &&
                pt.y <= bot && pt.y >= top)
            return(true);
        return(false);
    }

    /**
     * True when the volume is at least partly inside the frustum.
     */
    boolean isPickable( com.jme3.bounding.BoundingVolume cevent) {
        if (!isAttached()) return(false);
        return(cam.contains(cevent) != com.jme3.renderer.Camera.FrustumIntersect.Outside);
    }

    /**
     * True only when the volume lies wholly inside the frustum.
     */
    boolean isInside( com.jme3.bounding.BoundingVolume cevent) {
        if (!isAttached()) return(false);
        return(cam.contains(cevent) == com.jme3.renderer.Camera.FrustumIntersect.Inside);
    }

    void refresh( boolean instant) {
        if (!this.isAttached()) return;
        updateLabel(instant);
        buildBorders(instant);
    }

    /**
     * Reports true once per change of location, comparing against the last location it saw.
     */
    boolean hasMoved() {
        Vector3f pos= cam.getLocation();

        if (this.lastPosition.equals(pos)) return(false);

        // Stores a copy, because getLocation returns the camera's own vector, which keeps changing
        // as the camera moves.
        this.lastPosition= pos.clone();
        return(true);
    }

    Vector3f getPosition() {
        return cam.getLocation();
    }

    /**
     * Text this view puts on a name tag. Empty, so the tag shows the performer's label or name.
     */
    String getLabelText() {
        return "";
    }

    boolean isNamed(String name) {
        if (cam.getName().equalsIgnoreCase(name)) return(true);
        return(false);
    }

    String getName() {
        return cam.getName();
    }

    /**
     * Needs a bound root node. The clone lets callers change the result without moving the node.
     */
    Vector3f getTargetCenter() {
        return super.target.getLocalTranslation().clone();
    }

    /**
     * Moves the followed root node, not the camera, through the context, passing the instant flag
     * on.
     */
    void setOffset(float x,float y,float z,boolean instant) {
        view.setLocalTranslation(super.target, x, y, z, instant);
    }
    void setPosition(Vector3f pos,boolean instant) {
        view.setPosition(super.target, pos, instant);
    }
    void resetOffset(boolean instant) {
        view.setLocalTranslation(super.target, 0, 0, 0, instant);
    }
    public CameraState toState() {
        // The position vector holds distance, horizontal and vertical rotation instead of world
        // coordinates, and the direction slot holds the target's centre.
        Vector3f pos= new Vector3f(getDistanceToTarget(), getHorizontalRotation(), getVerticalRotation());
        return new CameraState(pos,getTargetCenter());
    }
    
    void setShadowed(boolean shadow) {
        this.shadow.setEnabled(shadow);
    }
    
    void  saveState() {
    	savedState= toState();
    }
    
    public CameraState getSavedState() { return savedState; }
    
    @Override
    public String toString() { return(this.getName()); }
    
    /**
     * Manages the per-view viewport and its shadow processor; enabled records the last requested
     * shadow setting.
     */
    private class ShadowHelper {
        private com.jme3.renderer.ViewPort viewPort= null;
        private com.jme3.shadow.PssmShadowRenderer filter= null;
        private boolean enabled= false;

        public ShadowHelper() {
        }

        private com.jme3.shadow.PssmShadowRenderer createFilter() {
            // Shadow map size 1024 with 4 splits, light pointing down and toward negative z,
            // intensity 0.6 and PCF8 filtering.
            com.jme3.shadow.PssmShadowRenderer shadowRenderer = new com.jme3.shadow.PssmShadowRenderer(view.getAssetManager(), 1024, 4);

            shadowRenderer.setDirection(new Vector3f(0,-1,-1).normalize());
            shadowRenderer.setShadowIntensity(0.6f);
            shadowRenderer.setLambda(0.3f);
            shadowRenderer.setFilterMode(com.jme3.shadow.PssmShadowRenderer.FilterMode.PCF8);

            return(shadowRenderer);
       }

        /**
         * The flag is stored first, so a request made while detached is remembered. The processor
         * is only created or removed once a viewport exists.
         */
        private void setShadowEnabled(boolean enable) {
            this.enabled= enable;

            if (!isAttached()) return;
            if (this.enabled) {
                if (filter == null) {
                    filter = createFilter();
                    viewPort.addProcessor(filter);
                }
            } else {
                if (filter != null) viewPort.removeProcessor(this.filter);
                this.filter= null;
            }
        }

        void attach( boolean shadow) {
            if (isAttached()) return;
            // The main view is named after the camera; ChaseCam.detach removes it by that same
            // name.
            viewPort = view.getRenderManager().createMainView(getName(), cam);
            // Clears colour, depth and stencil every frame, so views that overlap the panel do not
            // show each other's leftovers.
            viewPort.setClearFlags(true, true, true);
            viewPort.attachScene(view.getRootNode());
            setShadowEnabled(shadow);
        }

        void detach() {
            if (!isAttached()) return;
            // Also resets enabled to false, so shadows come back only when attach or setEnabled
            // asks for them again.
            setShadowEnabled(false);
            viewPort.detachScene(view.getRootNode());
            viewPort.clearProcessors();
            // Nulling the viewport is what marks this view as detached.
            viewPort= null;
        }

        void setEnabled(boolean enable) {
            // Skips the call when the requested value equals the recorded one.
            if (this.enabled == enable) return;
            setShadowEnabled(enable);
        }

        boolean isAttached() {
            if (this.viewPort != null) return(true);
            return(false);
        }
    }
}
