package app.performer;

import app.anim.PerformerEvent;
import app.core.Vec2;
import app.data.DrillDocument;
import app.grid.GridView;
import com.jme3.app.SimpleApplication;
import com.jme3.app.state.AppState;
import com.jme3.asset.plugins.FileLocator;
import com.jme3.font.BitmapText;
import com.jme3.light.AmbientLight;
import com.jme3.light.DirectionalLight;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.renderer.ViewPort;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.shape.Quad;
import com.jme3.scene.shape.Sphere;
import com.jme3.system.AppSettings;
import com.jme3.system.awt.AwtPanel;
import com.jme3.system.awt.AwtPanelsContext;
import com.jme3.system.awt.PaintMode;
import common.util.IniFile;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The 3D drill view: a jME application rendering into a Swing panel. It loads the bodies,
 * equipment and venues named in realViewAsset.ini, holds the performers, props, field lines and
 * the four chase cameras, and plays a drill's events on a Cinematic timeline. Scene changes asked
 * for from another thread are queued for the render thread.
 */
public class GameContext extends SimpleApplication implements ActionListener {

    static boolean DEBUG = false;

    /**
     * What a pick in the view hit, handed to a ViewListener.
     */
    public static class Hit {
    }

    /** Root of the scene the Cinematic plays in. */
    Node scene;

    private final JPanel panel = new JPanel(new BorderLayout());
    private AwtPanel view;
    private final String assetIni;
    private Thread renderThread;
    private volatile long frameCount = 0;
    private final PropPool pool = new PropPool();

    private BodyAssetList bodyList;
    private EquipmentList equipmentList;
    private ModelList venueList;
    private TextureList textures;
    private SpotList spots;
    private PanelList props;
    private ViewSet chaseCams;
    private GridRenderer grid;
    private Cinematic cinematic;
    private volatile int cinematicState = Cinematic.IDLE;

    private final Node skyTarget = new Node("Sky Target");
    private final Node leadTarget = new Node("Lead Target");
    private Geometry spotlight;
    private Geometry ground;
    private Geometry cover;
    private Geometry source;
    private Spatial venue;
    private Performer featured;
    private final Vector<String> imageDirectories = new Vector<String>();

    private DrillDocument drill;
    private short featuredId;
    private volatile float length = Float.MAX_VALUE;

    /**
     * @param assetIni path of realViewAsset.ini, or null for the copy on the class path.
     */
    public GameContext(String assetIni) {
        super(new AppState[0]);
        this.assetIni = assetIni;
        this.scene = rootNode;
        AppSettings settings = new AppSettings(true);
        settings.setCustomRenderer(AwtPanelsContext.class);
        // No sound is played by the view, and machines without a sound card fail to open one.
        settings.setAudioRenderer(null);
        settings.setFrameRate(30);
        setSettings(settings);
        setShowSettings(false);
        setPauseOnLostFocus(false);
    }

    @Override
    public void simpleInitApp() {
        renderThread = Thread.currentThread();
        AwtPanelsContext ctx = (AwtPanelsContext) getContext();
        view = ctx.createPanel(PaintMode.Accelerated);
        ctx.setInputSource(view);
        SwingUtilities.invokeLater(() -> {
            panel.add(view, BorderLayout.CENTER);
            panel.revalidate();
        });
        view.attachTo(true, viewPort, guiViewPort);

        IniFile ini = (assetIni != null) ? new IniFile(assetIni)
                : new IniFile(GameContext.class.getResource("/realViewAsset.ini"));
        textures = new TextureList(ini);
        Vector<String> texturePaths = new Vector<String>();
        texturePaths.add("");
        equipmentList = new EquipmentList(this);
        equipmentList.load(ini);
        equipmentList.applyAll(texturePaths, textures);
        bodyList = new BodyAssetList(this);
        bodyList.load(ini);
        bodyList.update(texturePaths, textures);
        venueList = new ModelList(this);
        venueList.loadFromConfig(ini);

        DirectionalLight sun = new DirectionalLight(new Vector3f(0, -1, -1).normalizeLocal());
        rootNode.addLight(sun);
        rootNode.addLight(new AmbientLight(ColorRGBA.White.mult(0.6f)));
        viewPort.setBackgroundColor(new ColorRGBA(0.45f, 0.6f, 0.85f, 1f));

        ground = flatQuad("Field", 160, 90, new ColorRGBA(0.2f, 0.5f, 0.2f, 1f));
        // Below the field lines and props, which lie at or just under zero.
        ground.move(0, -0.05f, 0);
        ground.setShadowMode(RenderQueue.ShadowMode.Receive);
        rootNode.attachChild(ground);

        Sphere disc = new Sphere(30, 2, 1.5f, false, false);
        spotlight = new Geometry("Spotlight", disc);
        Material light = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        light.setColor("Color", new ColorRGBA(1f, 1f, 0.6f, 0.35f));
        light.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
        spotlight.setMaterial(light);
        spotlight.setQueueBucket(RenderQueue.Bucket.Transparent);
        spotlight.rotate(FastMath.HALF_PI, 0, 0);
        spotlight.setLocalTranslation(0, 0.02f, 0);
        rootNode.attachChild(spotlight);

        rootNode.attachChild(skyTarget);
        rootNode.attachChild(leadTarget);

        spots = new SpotList(this);
        props = new PanelList(this);
        cinematic = new Cinematic(this, this);
    }

    /**
     * Ground quad lying on the field, centred on the origin.
     */
    private Geometry flatQuad(String name, float w, float h, ColorRGBA color) {
        Geometry g = new Geometry(name, new Quad(w, h));
        Material m = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        m.setColor("Color", color);
        g.setMaterial(m);
        g.rotate(-FastMath.HALF_PI, 0, 0);
        g.setLocalTranslation(-w / 2, 0, h / 2);
        return g;
    }

    @Override
    public void simpleUpdate(float tpf) {
        frameCount++;
        if (chaseCams == null) return;
        for (Performer p : (Iterable<Performer>) spots) {
            chaseCams.updateView(p, false);
        }
    }

    /**
     * Cinematic state changes arrive here on the Swing thread. Once the timeline is initialized,
     * a waiting drill is built on the render thread.
     */
    public void actionPerformed(ActionEvent e) {
        cinematicState = e.getID();
        if (cinematicState == Cinematic.INITIALIZED && drill != null) {
            enqueue(() -> {
                buildDrill();
            });
        }
    }

    private void buildDrill() {
        try {
            cinematic.setReady(true);
            grid = new GridRenderer(this, new GridView());
            grid.rebuild(drill.getGrid());
            length = new DrillScheduler(this).build(drill, featuredId);
            cinematic.setReady(false);
        } catch (Exception ex) {
            ex.printStackTrace();
            length = 0f;
            try {
                cinematic.setReady(false);
            } catch (Exception never) {
            }
        }
    }

    /**
     * Shows the drill: performers at their first-page spots, and its events on the timeline,
     * ready for play(). The cameras follow the performer with the given id.
     */
    public void showDrill(DrillDocument drill, short featuredId) {
        this.drill = drill;
        this.featuredId = featuredId;
        if (cinematicState == Cinematic.INITIALIZED) {
            enqueue(() -> {
                buildDrill();
            });
        }
    }

    public boolean isBuilt() {
        return cinematicState == Cinematic.BUILT;
    }

    /** Whether the timeline has played through the built drill to its last page. */
    public boolean hasEnded() {
        return isBuilt() && cinematic.getTime() >= length;
    }

    public void play() throws Exception {
        enqueue(() -> {
            cinematic.play();
            return null;
        }).get();
    }

    public void pause() {
        enqueue(() -> cinematic.pause());
    }

    public void resume() {
        enqueue(() -> cinematic.resume());
    }

    public void stopPlaying() {
        enqueue(() -> cinematic.stop());
    }

    /** Waiting, returns only once the render thread has ended, so a new view can take the display. */
    @Override
    public void stop(boolean waitFor) {
        super.stop(waitFor);
        if (waitFor && renderThread != null && renderThread != Thread.currentThread()) {
            try {
                renderThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Creates the four chase cameras, once, and lays them out in a two by two split: Sky and
     * Helmet on top, Ground and Blimp below. The panel then draws every view.
     */
    void layoutViews() {
        if (chaseCams == null) {
            chaseCams = new ViewSet(this);
            chaseCams.addScenes(skyTarget, leadTarget);
            chaseCams.applyToAll(featured, false);
        }
        // ChaseCam.attach takes the jME bottom edge in its third argument and the top in its fourth.
        chaseCams.findByName("Sky").attach(0f, 0.5f, 0.5f, 1f, true, false);
        chaseCams.findByName("Helmet").attach(0.5f, 1f, 0.5f, 1f, true, false);
        chaseCams.findByName("Ground").attach(0f, 0.5f, 0f, 0.5f, true, false);
        chaseCams.findByName("Blimp").attach(0.5f, 1f, 0f, 0.5f, true, false);
        Vector<ViewPort> views = new Vector<ViewPort>();
        for (ChaseCam cam : chaseCams) {
            views.add(renderManager.getMainView(cam.getName()));
        }
        views.add(guiViewPort);
        view.attachTo(true, views.toArray(new ViewPort[0]));
    }

    /**
     * Runs the change now on the render thread, or queues it for the render thread.
     */
    private void apply(Runnable change) {
        if (Thread.currentThread() == renderThread) change.run();
        else enqueue(change);
    }

    public JPanel getPanel() {
        return panel;
    }

    public long getFrameCount() {
        return frameCount;
    }

    Spatial cloneModel(Spatial model) {
        return pool.clonePooled(model);
    }

    void releaseModel(Spatial model) {
        apply(() -> model.removeFromParent());
    }

    void addAssetLocation(String root) {
        assetManager.registerLocator(root, FileLocator.class);
    }

    EquipmentList getEquipmentList() {
        return equipmentList;
    }

    BodyAssetList getBodyList() {
        return bodyList;
    }

    SpotList getSpots() {
        return spots;
    }

    PanelList getProps() {
        return props;
    }

    ViewSet getChaseCams() {
        return chaseCams;
    }

    Performer getFeatured() {
        return featured;
    }

    void setFeatured(Performer featured) {
        this.featured = featured;
    }

    /**
     * Places the event on the timeline at the given second.
     */
    public void addEvent(float time, PerformerEvent event) {
        try {
            cinematic.build(time, event);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void attach(Node parent, Spatial child, boolean instant) {
        if (parent == null || child == null) return;
        apply(() -> parent.attachChild(child));
    }

    void detach(Node parent, Spatial child, boolean instant) {
        if (parent == null || child == null) return;
        apply(() -> parent.detachChild(child));
    }

    public void setPosition(Spatial s, Vector3f pos, boolean instant) {
        Vector3f p = pos.clone();
        apply(() -> s.setLocalTranslation(p));
    }

    void setLocalTranslation(Spatial s, float x, float y, float z, boolean instant) {
        apply(() -> s.setLocalTranslation(x, y, z));
    }

    void attachPerformer(Performer p, boolean instant) {
        Spatial body = p.getRootNode();
        apply(() -> rootNode.attachChild(body));
    }

    void detachPerformer(Performer p, boolean delete, boolean instant) {
        Spatial body = p.getRootNode();
        apply(() -> body.removeFromParent());
        if (delete) p.release(instant);
    }

    void attachProp(Prop prop, boolean instant) {
        apply(() -> rootNode.attachChild(prop.getPropNode()));
    }

    void detachProp(Prop prop, boolean instant) {
        apply(() -> prop.getPropNode().removeFromParent());
    }

    void placeNameTag(BitmapText tag, float x, float y, float z, boolean instant) {
        apply(() -> tag.setLocalTranslation(x, y, z));
    }

    void showNameTag(BitmapText tag, boolean instant) {
        apply(() -> rootNode.attachChild(tag));
    }

    void hideNameTag(BitmapText tag, boolean instant) {
        apply(() -> tag.removeFromParent());
    }

    void updatePerformerPosition(Performer p, float x, float z, boolean instant) {
        Spatial body = p.getRootNode();
        apply(() -> body.setLocalTranslation(x, body.getLocalTranslation().y, z));
    }

    void updatePerformerHipAngle(Performer p, float angle, boolean instant) {
        Spatial body = p.getRootNode();
        apply(() -> body.setLocalRotation(new Quaternion().fromAngles(0, angle, 0)));
    }

    /**
     * A field spot as a world position at the height of the given node: field x is world x and
     * field y is world z.
     */
    public Vector3f toWorld(Vec2 spot, Spatial node) {
        return new Vector3f(spot.x, node.getWorldTranslation().y, spot.y);
    }

    String getImageDirectory() {
        return imageDirectories.isEmpty() ? "" : imageDirectories.lastElement();
    }

    void addImageDirectory(String dir) {
        if (!imageDirectories.contains(dir)) imageDirectories.add(dir);
        addAssetLocation(dir);
    }

    void setRotation(Spatial s, float x, float y, float z, boolean instant) {
        apply(() -> s.setLocalRotation(new Quaternion().fromAngles(x, y, z)));
    }

    void setPitchYaw(Node n, float pitch, float yaw, boolean instant) {
        apply(() -> n.setLocalRotation(new Quaternion().fromAngles(pitch, yaw, 0)));
    }

    void setYaw(Node n, float yaw, boolean instant) {
        apply(() -> n.setLocalRotation(new Quaternion().fromAngles(0, yaw, 0)));
    }

    /**
     * The Sky camera's state: distance and rotations, and the centre it looks at.
     */
    public CameraState captureCamera() {
        return chaseCams.findByName("Sky").toState();
    }

    public void applyCamera(CameraState state, boolean instant) {
        ChaseCam sky = chaseCams.findByName("Sky");
        apply(() -> {
            sky.setDefaultDistance(state.position.x);
            sky.setDefaultHorizontalRotation(state.position.y);
            sky.setDefaultVerticalRotation(state.position.z);
        });
        sky.setPosition(state.direction, instant);
    }

    public Geometry getSpotlight() {
        return spotlight;
    }

    void addSpatial(Spatial s, boolean instant) {
        attach(rootNode, s, instant);
    }

    void removeSpatial(Spatial s, boolean instant) {
        detach(rootNode, s, instant);
    }

    void resetCover() {
        detach(rootNode, cover, false);
        cover = null;
    }

    void resetSource() {
        detach(rootNode, source, false);
        source = null;
    }

    void resetVenue() {
        detach(rootNode, venue, false);
        venue = null;
    }

    /**
     * Lays the image over the field, just above the grass.
     */
    private Geometry fieldImage(String name, String image) {
        addAssetLocation(common.util.FileUtil.toRootPath(image));
        Geometry g = flatQuad(name, 120, 53.3f, ColorRGBA.White);
        g.getMaterial().setTexture("ColorMap",
                assetManager.loadTexture(common.util.FileUtil.toAssetPath(image)));
        g.move(0, 0.01f, 0);
        return g;
    }

    void showCover(String image) {
        cover = fieldImage("Cover", image);
        attach(rootNode, cover, false);
    }

    void showSource(String image) {
        source = fieldImage("Source", image);
        attach(rootNode, source, false);
    }

    void showVenue(int id) {
        ViewAsset asset = venueList.findById(id);
        if (asset == null || asset.getNode() == null) return;
        venue = asset.getNode();
        attach(rootNode, venue, false);
    }

    /**
     * Redraws each attached camera's caption and frame.
     */
    void refreshView() {
        if (chaseCams != null) chaseCams.refreshAll(false);
    }
}
