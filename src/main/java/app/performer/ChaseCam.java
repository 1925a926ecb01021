package app.performer;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;

import javax.swing.JPanel;

/**
 * Camera that follows a performer's root node and, while attached, draws a caption and a four-line
 * frame around its viewport area. Attach, detach and refresh do nothing when already in the
 * requested state.
 */
public class ChaseCam extends com.jme3.i.j {

    private GameContext view;
    Performer target= null;
    private Vector3f lastPosition= new Vector3f();
    private ShadowHelper shadow= new ShadowHelper();
    private com.jme3.m.f font= null;
    private com.jme3.m.d_2 text= null;
    private float left;
    private float top;
    private float bottom;
    private float right;
    private com.jme3.s.d_2 topBorder;
    private com.jme3.s.d_2 bottomBorder;
    private com.jme3.s.d_2 rightBorder;
    private com.jme3.s.d_2 leftBorder= null;
    /**
     * When false the caption shows only the camera name, whatever the target.
     */
    boolean enabled= false;
    private CameraState savedState=null;


    public ChaseCam( GameContext view,com.jme3.o.a_2 cam,com.jme3.s.j spatial) {
        super(cam,spatial,view.r());
        this.view= view;
        init();
    }

    private void init() {
        bindKeys();
        d(true);
        long_(true);
    }

     /**
      * Text must already exist, so this only runs after buildText has created it.
      */
     private void updateLabel(boolean instant) {
        if (!this.enabled) {
            text.j(cz.hc() + " Cam");
        } else {
            if (target == null) {
                text.j(cz.hc() + " Cam  (waiting for spot lit performer to feature)");
            } else {
                StringBuffer title= new StringBuffer(cz.hc()+" Cam   (");
                String desc= target.getDisplayName();
                if (desc.length() > 0 ) title.append(desc + "   ");
                title.append("Symbol: " + target.getFacingSymbol());
                String label= target.getPerformerName();
                if (label.length() > 0) { title.append("   Label: " + label); }
                title.append(")");
                text.j(title.toString());
            }
        }
        // Caption sits 4 px right of the viewport's left edge, on its bottom line. For example,
        // left 0.5 on an 800 px panel gives x = 404.
        float left= this.left * view.ac().getWidth() + 4;
        float bot = this.bottom * view.ac().getHeight();

        this.view.if__6(this.text, left, bot, 0, instant);
    }

    /**
     * Edges are in pixels: viewport fraction times panel size. The previous lines are removed
     * before the fields are replaced, so a refresh never stacks frames.
     */
    private void buildBorders(boolean instant) {
        int w = view.ac().getWidth();
        int h = view.ac().getHeight();
        float width = 3f;

        view.if__4(view.aD, this.leftBorder, instant);
        view.if__4(view.aD, this.rightBorder, instant);
        view.if__4(view.aD, this.bottomBorder, instant);
        view.if__4(view.aD, this.topBorder, instant);

        com.jme3.j.d_2 mat = new com.jme3.j.d_2(view.void_(),
                "Common/MatDefs/Misc/Unshaded.j3md");
        mat.a("Color", ColorRGBA.fg);

        com.jme3.s.b.e line = new com.jme3.s.b.e(new Vector3f(this.right * w, this.top * h, 0), new Vector3f(this.right * w, this.bottom * h, 0));
        line.aG(width);
        this.rightBorder= new com.jme3.s.d_2(cz.hc() + "Right Border", line);
        this.rightBorder.a(mat);
        // Frame lines are never culled, only receive shadows, and go in the GUI bucket. The same
        // settings are repeated for each edge.
        this.rightBorder.a(com.jme3.s.j.a_2.Never);
        this.rightBorder.a(com.jme3.o.a.e.a_2.Receive);
        this.rightBorder.a(com.jme3.o.a.e.b_2.Gui);

        view.a(view.aD, this.rightBorder, instant);

        line = new com.jme3.s.b.e(new Vector3f(this.left * w, this.top * h, 0), new Vector3f(this.left * w, this.bottom * h, 0));
        line.aG(width);
        this.leftBorder= new com.jme3.s.d_2(cz.hc() + "Left Border", line);
        this.leftBorder.a(mat);
        this.leftBorder.a(com.jme3.s.j.a_2.Never);
        this.leftBorder.a(com.jme3.o.a.e.a_2.Receive);
        this.leftBorder.a(com.jme3.o.a.e.b_2.Gui);

        view.a(view.aD, this.leftBorder, instant);

        line = new com.jme3.s.b.e(new Vector3f(this.right * w, this.bottom * h, 0), new Vector3f(this.left * w, this.bottom * h, 0));
        line.aG(width);
        this.topBorder= new com.jme3.s.d_2(cz.hc() + "Top Border", line);
        this.topBorder.a(mat);
        this.topBorder.a(com.jme3.s.j.a_2.Never);
        this.topBorder.a(com.jme3.o.a.e.a_2.Receive);
        this.topBorder.a(com.jme3.o.a.e.b_2.Gui);

        view.a(view.aD, this.topBorder,  instant);

        line = new com.jme3.s.b.e(new Vector3f(this.right * w, this.top * h, 0), new Vector3f(this.left * w, this.top * h, 0));
        line.aG(width);
        this.bottomBorder= new com.jme3.s.d_2(cz.hc() + "Bottom Border", line);
        this.bottomBorder.a(mat);
        this.bottomBorder.a(com.jme3.s.j.a_2.Never);
        this.bottomBorder.a(com.jme3.o.a.e.a_2.Receive);
        this.bottomBorder.a(com.jme3.o.a.e.b_2.Gui);

        view.a(view.aD, this.bottomBorder, instant);
    }

    /**
     * Removes any earlier caption before creating a new one, so repeated attaches leave a single
     * caption.
     */
    private void buildText(boolean instant) {
        view.if__4(view.aD, this.text,  instant);

        this.font= view.void_().int_("Interface/Fonts/Default.fnt");
        this.text= new com.jme3.m.d_2(this.font,false);
        this.text.A(15);
        this.text.a(ColorRGBA.fd);

        view.a(view.aD, this.text, instant);
        // Must follow the creation of text, because updateLabel writes into it.
        updateLabel(instant);
    }

    void bindKeys() {
        cq.a("ChaseCamDown");
        cq.a("ChaseCamUp");
        cq.a("ChaseCamZoomIn");
        cq.a("ChaseCamZoomOut");
        cq.a("ChaseCamMoveLeft");
        cq.a("ChaseCamMoveRight");
        cq.a("ChaseCamToggleRotate");
    }
    
    void reset() {
        a(cq);
        long_(true);
        goto_(true);
        a(new com.jme3.i.a.a_2(0));
    }

    boolean hasTarget() {
        if (!isAttached()) return(false);
        if(target != null) { return(true); } else { return(false); }
    }

    boolean isTargetId(int id) {
        if (!isAttached()) return(false);
        if(target == null) return(false);
        if (id == -1) return(false);
        if (id == target.getId()) return(true);
        return(false);
    }

    /**
     * Ignores a repeat of the current target and any performer with id -1, so a stored target
     * always has a real id. Passing null clears the target.
     */
    void setTarget( Performer target,boolean instant) {
        if (target == this.target) return;
        if (target != null && target.getId() == -1) return;
        this.target= target;
        rebindTarget(this.target);

        refresh(instant);
    }

    /**
     * Moves this control from the old root node to the target's. The early return stops it from
     * being added twice to the same node.
     */
    void rebindTarget( Performer target) {
        if (target != null && target != this.target) this.target=target;

        if (this.target != null && this.target.getRootNode() == this.bU) return;

        // With a null target this only unhooks and adds nothing.
        if (this.bU != null) this.bU.if__2(this);
        if (this.target != null) {
            this.bU= this.target.getRootNode();
            if (this.bU != null) this.bU.a(this);
        }
    }

    /**
     * Rebinds only when p carries the current target's id.
     */
    void onFeatured(Performer p) {
        if (isTargetId(p.getId())) rebindTarget(p);
    }

    public boolean isAttached() {
        return this.shadow.isAttached();
    }

    /**
     * Overlays come off first, then the shadow node, then the camera is removed by name. getName
     * must still answer at that point.
     */
    void detach( boolean instant) {
        if (!isAttached()) return;
        
        view.if__4(view.aD, this.text, instant);

        view.if__4(view.aD, this.leftBorder, instant);
        view.if__4(view.aD, this.rightBorder, instant);
        view.if__4(view.aD, this.bottomBorder, instant);
        view.if__4(view.aD, this.topBorder, instant);

        this.shadow.detach();
        view.f().int_(this.getName());
    }

    /**
     * l, r, t and b are viewport fractions. They are stored before buildText and buildBorders,
     * which read them.
     */
    void attach( float l, float r, float t, float b, boolean shadow, boolean instant) {
        if (isAttached()) return;

        this.left= l;
        this.top= t;
        this.right= r;
        this.bottom= b;

        view.q().a(view.az);
        // After this call, isAttached reports true.
        this.shadow.attach(shadow);
        cz.char_(this.left, this.right, this.top, this.bottom);
        cz.a(view.ac().getWidth(), view.ac().getHeight(), false);
        buildText(instant);
        buildBorders(instant);
    }

    /**
     * The point is in panel pixels, and the edges are inclusive. A point passes when its y lies
     * between top and bot.
     */
    boolean containsPoint( Vector2f pt) {
        JPanel area= view.ac();
        float bot = cz.hd() * area.getHeight();
        float top = cz.g4() * area.getHeight();
        float left= cz.hw() * area.getWidth();
        float right= cz.hp() * area.getWidth();

        if (pt.en >= left && pt.en <= right &&
                pt.er <= bot && pt.er >= top)
            return(true);
        return(false);
    }

    /**
     * Anything but Outside counts as pickable. isInside requires Inside exactly.
     */
    boolean isPickable( com.jme3.d.a_2 cevent) {
        if (!isAttached()) return(false);
        return(cz.case_(cevent) != com.jme3.o.a_2.a_3.Outside);
    }

    boolean isInside( com.jme3.d.a_2 cevent) {
        if (!isAttached()) return(false);
        return(cz.case_(cevent) == com.jme3.o.a_2.a_3.Inside);
    }

    void refresh( boolean instant) {
        if (!this.isAttached()) return;
        updateLabel(instant);
        buildBorders(instant);
    }

    /**
     * Keeps a copy so that later changes to the returned vector can't hide movement. lastPosition
     * starts at the origin, so the first call is true unless the camera sits there.
     */
    boolean hasMoved() {
        Vector3f pos= cz.hm();

        if (this.lastPosition.equals(pos)) return(false);

        this.lastPosition= pos.clone();
        return(true);
    }

    Vector3f getPosition() {
        return cz.hm();
    }

    boolean isNamed(String name) {
        if (cz.hc().equalsIgnoreCase(name)) return(true);
        return(false);
    }

    String getName() {
        return cz.hc();
    }

    /**
     * Returns a copy, so callers can't move the target node through it.
     */
    Vector3f getTargetCenter() {
        return bU.bm().clone();
    }

    void setOffset(float x,float y,float z,boolean instant) {
        view.if__6(this.bU, x, y, z, instant);
    }
    void setPosition(Vector3f pos,boolean instant) {
        view.a(this.bU, pos, instant);
    }
    void resetOffset(boolean instant) {
        view.if__6(this.bU, 0, 0, 0, instant);
    }
    /**
     * The direction slot holds the target centre, not a unit vector.
     */
    public CameraState toState() {
        Vector3f pos= new Vector3f(b4(), b5(), cb());
        return new CameraState(pos,getTargetCenter());
    }
    
    void setShadowed(boolean shadow) {
        this.shadow.setEnabled(shadow);
    }
    
    /**
     * getSavedState returns null until the first save.
     */
    void  saveState() {
    	savedState= toState();
    }
    
    public CameraState getSavedState() { return savedState; }
    
    @Override
    public String toString() { return(this.getName()); }
    
    /**
     * Owns this camera's shadow node and filter. The node exists only while attached, and the
     * filter only while attached and enabled.
     */
    private class ShadowHelper {
        private com.jme3.o.f shadowNode= null;
        private com.jme3.f.b_2 filter= null;
        private boolean enabled= false;

        public ShadowHelper() {
        }

        private com.jme3.f.b_2 createFilter() {
            // Light direction (0,-1,-1) normalised is about (0, -0.707, -0.707).
            com.jme3.f.b_2 bsrf = new com.jme3.f.b_2(view.void_(), 1024, 4);

            bsrf.a(new Vector3f(0,-1,-1).ao());
            bsrf.if__2(0.6f);
            bsrf.do__2(0.3f);
            bsrf.a(com.jme3.f.b_2.b_3.PCF8);

            return(bsrf);
       }

        /**
         * Records the flag even while detached. The filter is created once and reused until
         * disabled.
         */
        private void setShadowEnabled(boolean enable) {
            this.enabled= enable;

            if (!isAttached()) return;
            if (this.enabled) {
                if (filter == null) {
                    filter = createFilter();
                    shadowNode.if_(filter);
                }
            } else {
                if (filter != null) shadowNode.a(this.filter);
                this.filter= null;
            }
        }

        void attach( boolean shadow) {
            if (isAttached()) return;
            shadowNode = view.f().do_(getName(), cz);
            shadowNode.a(true, true, true);
            shadowNode.if__4(view.az);
            setShadowEnabled(shadow);
        }

        /**
         * The filter is removed before the node is torn down. Nulling the node then makes
         * isAttached false.
         */
        void detach() {
            if (!isAttached()) return;
            setShadowEnabled(false);
            shadowNode.a(view.az);
            shadowNode.a();
            shadowNode= null;
        }

        void setEnabled(boolean enable) {
            if (this.enabled == enable) return;
            setShadowEnabled(enable);
        }

        boolean isAttached() {
            if (this.shadowNode != null) return(true);
            return(false);
        }
    }
}
