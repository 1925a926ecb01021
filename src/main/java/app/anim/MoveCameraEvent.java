package app.anim;

import app.performer.CameraState;
import app.performer.GameContext;

/**
 * @brief Mover la cámara desde su estado actual hasta un estado destino.
 * 
 */

public class MoveCameraEvent extends PerformerEvent {

  private GameContext viewer;

  /** Estado inicial de la cámara. */

  private CameraState startCamera;

  /** Estado final de la cámara. */

  private CameraState endCamera;

  /**
   * Tiempo transcurrido dentro del evento.
   */

  private float elapsed = 0.0f;

  /**
   * @brief Constructor. Si el tiempo es cero, la cámara se mueve
   *        inmediatamente al destino.
   * 
   * @param viewer contexto que contiene la cámara.
   * @param target estado destino; también da la duración.
   */

  public MoveCameraEvent(GameContext viewer, CameraState target) {

    super(com.jme3.animation.LoopMode.DontLoop);

    this.viewer = viewer;
    // Cloned so that later changes to target do not move the destination.
    this.endCamera = target.clone();

    // The duration is taken from target.zoom. A zero value makes the move instant.
    setDuration(target.zoom);
  }

  /**
   * Capturar el estado inicial de la cámara.
   */

  @Override
  public void onPlay() {

    if (finished) return;

    // The start state is captured when the event begins, not at construction.
    startCamera = viewer.captureCamera();

    // With zero duration, the camera jumps here, and the first onUpdate call ends the event.
    if (duration == 0.0f) {
      viewer.applyCamera(endCamera, false);
    }
  }

  /**
   * Interpola el estado de la cámara.
   * 
   * @param secondsFragmento tiempo que ha sido interpolado en el loop.
   */

  @Override
  public void onUpdate(float secondsFragmento) {

    if (finished) return;

    // Each step adds at most 1 to elapsed. The interpolated state is applied before the check that
    // ends the event past 1.
    if (duration == 0.0f) stop();

    else {

      // Tiempo transcurrido en esta interpolación (desde
      // su inicio a su fin) y limitando a un máximo de 1.

      elapsed += Math.min(secondsFragmento * speed, 1);

      CameraState current =
          startCamera.interpolate(elapsed, endCamera);

      viewer.applyCamera(current, false);

      // Verificar si ha superado su tiempo
      if (elapsed > 1) stop();
    }
  }

  /**
   * @brief Terminación del evento. Se liberan los recursos tomados.
   */

  @Override
  public void onStop() {

    finished = true;

    // Liberación de variables.
    this.elapsed = 0.0f;

    // onPlay and onUpdate check finished first, so the cleared viewer is never reached.
    this.viewer = null;
  }

  /**
   * @brief Descripción del objeto.
   */

  @Override
  public String toString() {

    return padName("RVMoveCameraEvent");
  }
}
