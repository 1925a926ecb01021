package app.performer;

import app.performer.Performer.NameTag;
import com.jme3.math.Vector3f;
import com.jme3.o.a_2;
import com.jme3.s.j;

import java.util.Iterator;
import java.util.Vector;

/**
 * @brief Lista de las cámaras (sky, helmet, ground y blimp) que siguen al
 * performer.
 */

public class ViewSet extends Vector {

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

  private void addSky(j scene) {

    // The sky view reuses the context's main camera instead of creating a new one, so these
    // settings apply to the main camera itself.
    a_2 camera = owner.getCamera();

    camera.m(camera.hm(), new Vector3f(0, 0, 0));
    camera.w("Sky");

    sky = new ChaseCam(owner, camera, scene);

    // Sky is the only view that gets the featured performer here. updateAll and applyToAll leave
    // it untouched.
    sky.onFeatured(owner.getFeatured());
    sky.setDistance(UNIT_SCALE);
    sky.setMaxDistance(FAR_DISTANCE);
    // 1.5697963 is 0.001 below π/2 (1.5707964), so the pitch limit stays just short of a quarter
    // turn.
    sky.setMaxPitch(1.5697963f);

    sky.setMinDistance(0.01f);
    sky.setAutoRotate(true);
    sky.setFov(70);
    sky.setLookAtOffset(new Vector3f(0, 1.725f, 0));

    // Yaw is π/2 (90°) and pitch is π/4 (45°).
    sky.setYaw(1.5707964f);
    sky.setPitch(0.7853982f);

    sky.setShadowMode(new com.jme3.i.a.a_2(0));

    sky.setSmoothing(2);

    // Saved last, so the stored state includes every setting above.
    sky.saveState();

    add(sky);
  }

  /**
   * Camera with helmet view.
   * 
   * @param scene
   */

  private void addHelmet(j scene) {

    // The helmet view gets its own camera object, sized from the main camera's values.
    a_2 camera = new a_2(
                                 owner.getCamera().hi(),
                                 owner.getCamera().g6());

    // The (float) cast makes the ratio a floating division. Without it, two ints would divide with
    // truncation, for example 1280/720 = 1.
    camera.else__2(45,
                                          (float) camera.hi()
                                              / camera.g6(),
                                          0.5f, 300f);

    camera.am(new Vector3f(0, 0, 10f));
    camera.w("Helmet");

    camera.m(camera.hm(), new Vector3f(0, 0, 0));

    // Every added view is constructed between sky.bindKeys() and sky.reset(), so sky must already
    // exist.
    sky.bindKeys();

    helmet = new AimedAvatar(owner, camera, scene);

    sky.reset();

    helmet
        .setLookAtOffset(new Vector3f(0, 1.725f, 0));

    helmet.setDistance(0);
    helmet.setMaxDistance(0);
    helmet.setMaxPitch(1.5697963f);
    helmet.setMinDistance(0.01f);
    helmet.setFov(0);

    // -π/2, the opposite of the +π/2 yaw used by the other three views.
    helmet.setYaw(-1.5707964f);

    // 0.19634955 is π/16 (11.25°).
    helmet.setPitch(0.19634955f);
    helmet.setEnabled(true);

    // This can be tuned for best behavior when moving obstacles.
    helmet.setSmoothing(2);

    helmet.saveState();

    add(helmet);
  }

  /**
   * Camera with ground view.
   * 
   * @param scene
   */

  private void addGround(j scene) {

    a_2 camera = new a_2(
                                 owner.getCamera().hi(),
                                 owner.getCamera().g6());

    camera.else__2(45, (float) camera.hi()
                                          / camera.g6(), 1f,
                                          300f);

    camera.am(new Vector3f(0, 0, 10f));

    camera.w("Ground");
    camera.m(camera.hm(), new Vector3f(0, 0, 0));

    sky.bindKeys();

    ground = new EnabledChaseCam(
                                 owner,
                                 camera, scene);

    sky.reset();

    ground.setLookAtOffset(new Vector3f(0, 1.75f, 0));

    ground.setDistance(2f);
    ground.setMaxDistance(10f);
    ground.setMaxPitch(1.5697963f);
    ground.setMinDistance(0.01f);
    ground.setFov(7);

    ground.setYaw(1.5707964f);
    ground.setPitch(0.19634955f);
    ground.setEnabled(true);

    // This can be tuned for best behavior when moving obstacles.
    ground.setSmoothing(2.0f);
    ground.saveState();

    add(ground);
  }

  /**
   * @brief Camera with blimp view.
   * 
   * @param scene
   */

  private void addBlimp(j scene) {

    a_2 camera = new a_2(
                                 owner.getCamera().hi(),
                                 owner.getCamera().g6());

    camera.else__2(45,
                                          (float) camera.hi()
                                              / camera.g6(),
                                          1f, 1000f);

    camera.am(new Vector3f(0, 0, 10f));
    camera.w("Blimp");

    camera.m(camera.hm(), new Vector3f(0, 0, 0));

    sky.bindKeys();

    blimp = new ChaseCam(owner, camera, scene);

    sky.reset();

    blimp.setDistance(50f);

    blimp.setMaxDistance(100f);
    blimp.setMaxPitch(1.5697963f);
    // Minimum distance uses the same 1.5697963 value as the pitch limit.
    blimp.setMinDistance(1.5697963f);

    blimp.setFov(75);

    blimp.setYaw(1.5707964f);

    // Starts right at the maximum pitch, 0.001 below π/2.
    blimp.setPitch(1.5697963f);

    // This can be tuned for best behavior when moving obstacles.
    blimp.setSmoothing(2.0f);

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

  void addScenes(j scene,
                              j leadScene) {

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
    NameTag n = p.getNameTag();

    return findByPosition(n);
  }

  /**
   * @brief Determina la vista activa que contiene el punto.
   * @param point
   */

  ChaseCam findByPosition(com.jme3.math.i point) {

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
   * @param flag
   */

  void setAllVisible(boolean flag) {

    for (Iterator it = iterator(); it.hasNext();) {

      ChaseCam view = (ChaseCam) it.next();

      view.refresh(flag);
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

    // Determinar qué cámara contiene el nodo y actualizar el label
    if (ground.ownsNode(p.getRootNode().bu())) {
      n.setText(ground.getLabelText());
    }
    else if (helmet.ownsNode(p.getRootNode().bu())) {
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
