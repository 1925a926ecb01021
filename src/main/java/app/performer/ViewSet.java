package app.performer;

import app.performer.Performer.NameTag;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.scene.Spatial;

import java.util.Iterator;
import java.util.Vector;

/**
 * @brief Lista de las cámaras (sky, helmet, ground y blimp) que siguen al
 * performer.
 */

public class ViewSet extends Vector<ChaseCam> {

  /**
   * FAR_DISTANCE is the sky camera's maximum distance, and UNIT_SCALE is its starting distance.
   */
  public static final float FAR_DISTANCE = 100.0f;
  public static final float UNIT_SCALE = 1.0f;

  private GameContext owner;

  ChaseCam sky;

  AimedAvatar helmet;

  EnabledChaseCam ground;

  ChaseCam blimp;

  /**
   * @brief Constructor.
   * @param owner
   */

  public ViewSet(GameContext owner) {

    this.owner = owner;
  }

  /**
   * Cámara "Sky", construida sobre la cámara principal del contexto.
   * 
   * @param scene
   */

  private void addSky(Spatial scene) {

    // The sky view reuses the context's main camera instead of creating a new one, so these
    // settings apply to the main camera itself.
    Camera camera = owner.getCamera();

    camera.lookAt(camera.getLocation(), new Vector3f(0, 0, 0));
    camera.setName("Sky");

    sky = new ChaseCam(owner, camera, scene);

    // Sky is the only view that gets the featured performer here. updateAll and applyToAll leave
    // it untouched.
    sky.onFeatured(owner.getFeatured());
    sky.setDefaultDistance(UNIT_SCALE);
    sky.setMaxDistance(FAR_DISTANCE);
    // 1.5697963 is 0.001 below π/2 (1.5707964), so the pitch limit stays just short of a quarter
    // turn.
    sky.setMaxVerticalRotation(1.5697963f);

    sky.setMinDistance(0.01f);
    sky.setTrailingEnabled(true);
    sky.setZoomSensitivity(70);
    sky.setLookAtOffset(new Vector3f(0, 1.725f, 0));

    // Yaw is π/2 (90°) and pitch is π/4 (45°).
    sky.setDefaultHorizontalRotation(FastMath.HALF_PI);
    sky.setDefaultVerticalRotation(0.7853982f);

    sky.setToggleRotationTrigger(new com.jme3.input.controls.MouseButtonTrigger(0));

    sky.setChasingSensitivity(2);

    // Saved last, so the stored state includes every setting above.
    sky.saveState();

    add(sky);
  }

  /**
   * Camera with helmet view.
   * 
   * @param scene
   */

  private void addHelmet(Spatial scene) {

    // The helmet view gets its own camera object, sized from the main camera's values.
    Camera camera = new Camera(
                                 owner.getCamera().getWidth(),
                                 owner.getCamera().getHeight());

    // The (float) cast makes the ratio a floating division. Without it, two ints would divide with
    // truncation, for example 1280/720 = 1.
    camera.setFrustumPerspective(45,
                                          (float) camera.getWidth()
                                              / camera.getHeight(),
                                          0.5f, 300f);

    camera.setLocation(new Vector3f(0, 0, 10f));
    camera.setName("Helmet");

    camera.lookAt(camera.getLocation(), new Vector3f(0, 0, 0));

    // Every added view is constructed between sky.bindKeys() and sky.reset(), so sky must already
    // exist.
    sky.bindKeys();

    helmet = new AimedAvatar(owner, camera, scene);

    sky.reset();

    helmet
        .setLookAtOffset(new Vector3f(0, 1.725f, 0));

    helmet.setDefaultDistance(0);
    helmet.setMaxDistance(0);
    helmet.setMaxVerticalRotation(1.5697963f);
    helmet.setMinDistance(0.01f);
    helmet.setZoomSensitivity(0);

    // -π/2, the opposite of the +π/2 yaw used by the other three views.
    helmet.setDefaultHorizontalRotation(-FastMath.HALF_PI);

    // 0.19634955 is π/16 (11.25°).
    helmet.setDefaultVerticalRotation(0.19634955f);
    helmet.setEnabled(true);

    // This can be tuned for best behavior when moving obstacles.
    helmet.setChasingSensitivity(2);

    helmet.saveState();

    add(helmet);
  }

  /**
   * Camera with ground view.
   * 
   * @param scene
   */

  private void addGround(Spatial scene) {

    Camera camera = new Camera(
                                 owner.getCamera().getWidth(),
                                 owner.getCamera().getHeight());

    camera.setFrustumPerspective(45, (float) camera.getWidth()
                                          / camera.getHeight(), 1f,
                                          300f);

    camera.setLocation(new Vector3f(0, 0, 10f));

    camera.setName("Ground");
    camera.lookAt(camera.getLocation(), new Vector3f(0, 0, 0));

    sky.bindKeys();

    ground = new EnabledChaseCam(
                                 owner,
                                 camera, scene);

    sky.reset();

    ground.setLookAtOffset(new Vector3f(0, 1.75f, 0));

    ground.setDefaultDistance(2f);
    ground.setMaxDistance(10f);
    ground.setMaxVerticalRotation(1.5697963f);
    ground.setMinDistance(0.01f);
    ground.setZoomSensitivity(7);

    ground.setDefaultHorizontalRotation(FastMath.HALF_PI);
    ground.setDefaultVerticalRotation(0.19634955f);
    ground.setEnabled(true);

    // This can be tuned for best behavior when moving obstacles.
    ground.setChasingSensitivity(2.0f);
    ground.saveState();

    add(ground);
  }

  /**
   * @brief Camera with blimp view.
   * 
   * @param scene
   */

  private void addBlimp(Spatial scene) {

    Camera camera = new Camera(
                                 owner.getCamera().getWidth(),
                                 owner.getCamera().getHeight());

    camera.setFrustumPerspective(45,
                                          (float) camera.getWidth()
                                              / camera.getHeight(),
                                          1f, 1000f);

    camera.setLocation(new Vector3f(0, 0, 10f));
    camera.setName("Blimp");

    camera.lookAt(camera.getLocation(), new Vector3f(0, 0, 0));

    sky.bindKeys();

    blimp = new ChaseCam(owner, camera, scene);

    sky.reset();

    blimp.setDefaultDistance(50f);

    blimp.setMaxDistance(100f);
    blimp.setMaxVerticalRotation(1.5697963f);
    // Minimum distance uses the same 1.5697963 value as the pitch limit.
    blimp.setMinDistance(1.5697963f);

    blimp.setZoomSensitivity(75);

    blimp.setDefaultHorizontalRotation(FastMath.HALF_PI);

    // Starts right at the maximum pitch, 0.001 below π/2.
    blimp.setDefaultVerticalRotation(1.5697963f);

    // This can be tuned for best behavior when moving obstacles.
    blimp.setChasingSensitivity(2.0f);

    blimp.saveState();

    add(blimp);
  }

  /**
   * @brief Determina si el nametag debería ser desplegado: está cerca de
   * alguna cámara activa (20 unidades para ground y helmet, 40 para sky).
   * @param nametag
   */

  private boolean isNearPlayer(NameTag nametag) {

    // Views are checked in the order ground, helmet, sky. The first attached view under its
    // threshold wins. The comparison is strict, so a width of exactly 20 (or 40 for sky) does not
    // count as near. With no attached view, the result is false.
    if (ground.isAttached()) {

      float size = 20f;

      float width = nametag.measureWidth(ground.getPosition());

      if (width < size) return true;
    }

    if (helmet.isAttached()) {

      float size = 20f;

      float width = nametag.measureWidth(helmet.getPosition());

      if (width < size) return true;
    }

    if (sky.isAttached()) {

      float size = 40f;

      float width = nametag.measureWidth(sky.getPosition());

      if (width < size) return true;
    }

    return false;
  }

  void addScenes(Spatial scene,
                              Spatial leadScene) {

    // Sky must be added first, because the other add methods call sky.bindKeys() and sky.reset().
    addSky(scene);
    addGround(scene);
    addHelmet(scene);

    // La cámara blimp usa su propia escena.
    addBlimp(leadScene);
  }

  /**
   * @brief Retornar la vista que contiene el nametag del performer
   * destacado.
   */

  ChaseCam findForCamera() {

    Performer p = owner.getFeatured();

    for (ChaseCam view : this) {
      if (view.isAttached() && view.isPickable(p.getRootNode().getWorldBound())) return view;
    }
    return null;
  }

  /**
   * @brief Determina la vista activa que contiene el punto.
   * @param point
   */

  ChaseCam findByPosition(com.jme3.math.Vector2f point) {

    // Detached views are skipped, and the first match in list order wins, so moveToFront changes
    // which view is returned.
    for (Iterator it = iterator(); it.hasNext();) {

      ChaseCam view = (ChaseCam) it.next();

      if (!view.isAttached()) continue;

      if (view.containsPoint(point)) return view;
    }

    return null;
  }

  /**
   * @brief Retornar la vista según el nombre de la cámara.
   */

  public ChaseCam findByName(String name) {

    // Unlike findByPosition, this also returns detached views.
    for (Iterator it = this.iterator(); it.hasNext();) {

      ChaseCam view = (ChaseCam) it.next();

      if (view.isNamed(name)) return view;
    }

    return null;
  }

  /**
   * @brief Determina si alguna de las vistas activas ya se movió.
   */

  boolean allLoaded() {

    // Returns true as soon as one attached view reports movement. An empty set, or one with only
    // detached views, gives false.
    for (Iterator it = iterator(); it.hasNext();) {

      ChaseCam view = (ChaseCam) it.next();

      if (!view.isAttached()) continue;

      if (view.hasMoved()) return true;
    }

    return false;
  }

  /**
   * @brief Mover a primera posición el visor.
   * 
   * @param view
   */

  void moveToFront(ChaseCam view) {

    for (int i = 0; i < size(); i++) {
      // Compares by identity and swaps the view with slot 0 instead of shifting, so the former
      // first view takes the vacated slot. A view not in the list leaves the order unchanged.
      if (view == elementAt(i)) {
        ChaseCam element = (ChaseCam) elementAt(0);
        setElementAt(view, 0);
        setElementAt(element, i);
        return;
      }
    }
  }

  /**
   * @brief Setear flag indicando si se tiene que refrescar cada cámara.
   * 
   * @param instant
   */

  void refreshAll(boolean instant) {

    for (Iterator it = iterator(); it.hasNext();) {

      ChaseCam view = (ChaseCam) it.next();

      view.refresh(instant);
    }
  }

  /**
   * @brief Desenlazar cada uno de los nodos de las cámaras.
   * @param flag
   */

  void setAllActive(boolean flag) {

    for (Iterator it = iterator(); it.hasNext();) {

      ChaseCam view = (ChaseCam) it.next();

      view.detach(flag);
    }
  }

  /**
   * @brief Actualiza el texto y la visibilidad del nametag del performer.
   * 
   * @param p
   * @param strong
   */

  void
      updateView(Performer p,
                                  boolean strong) {

    NameTag n = p.getNameTag();

    // A disabled label is only hidden. Otherwise the text comes from the first view owning the
    // performer's node, tried as ground, then helmet, with sky as the fallback.
    if (!p.isLabelEnabled()) {
      if (n != null) n.setVisible(false, strong);
      return;
    }
    if (n == null) return;

    // Determinar qué cámara contiene el nodo y actualizar el label
    if (ground.isPickable(p.getRootNode().getWorldBound())) {
      n.setText(ground.getLabelText());
    }
    else if (helmet.isPickable(p.getRootNode().getWorldBound())) {
      n.setText(helmet.getLabelText());
    }
    else n.setText(sky.getLabelText());

    // Setear flag que indica si es visible
    n.setVisible(isNearPlayer(n), strong);
  }

  /**
   * @brief Establecer el flag de sombras en cada cámara.
   * @param flag
   */

  void setAllHidden(boolean flag) {

    for (Iterator it = iterator(); it.hasNext();) {

      ChaseCam view = (ChaseCam) it.next();

      view.setShadowed(flag);
    }
  }

  /**
   * @brief Registrar el performer al que seguirán las cámaras helmet,
   *        ground y blimp.
   * 
   * @param subject
   */

  void updateAll(Performer subject) {

    // Sky is not included. It only receives the featured performer once, in addSky.
    helmet.onFeatured(subject);
    ground.onFeatured(subject);
    blimp.onFeatured(subject);
  }

  /**
   * @brief Setear el objetivo de las cámaras helmet, ground y blimp.
   */

  public void applyToAll(Performer subject, boolean animate) {

    helmet.setTarget(subject, animate);
    ground.setTarget(subject, animate);
    blimp.setTarget(subject, animate);
  }

}
