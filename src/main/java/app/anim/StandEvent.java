package app.anim;

import app.performer.Performer;

/**
 * @brief Inicia la animación de pie del performer.
 * 
 */

public class StandEvent extends PerformerEvent {

  private Performer performer;

  /** Estilo de la animación */
  private int standStyle;

  /** Velocidad de la animación */
  private float twoStepDuration;

  /**
   * @brief Constructor.
   * 
   * @param performer performer a animar.
   * @param standStyle estilo de la animación.
   * @param twoStepDelay velocidad de la animación.
   */

  public StandEvent(

      Performer performer,
      int standStyle,
      float twoStepDelay) {

    // The mode is Loop, but onUpdate ends the event on its first call anyway.
    super(com.jme3.animation.LoopMode.Loop);

    this.performer = performer;
    this.standStyle = standStyle;
    this.twoStepDuration = twoStepDelay;
  }

  /**
   * @brief Iniciar la animación.
   */

  @Override
  public void onPlay() {

    // Only starts the stand animation; the event does not wait for the animation to finish.
    if (finished) return;

    // Iniciar animación
    performer.
        playMarch(standStyle, twoStepDuration);
  }

  /**
   * @brief El evento termina de inmediato.
   */

  @Override
  public void onUpdate(float secondsFragment) {

    // Ends on the first step regardless of twoStepDuration.
    stop();
  }

  /**
   * @brief Terminación del evento. Se liberan los recursos tomados.
   */

  @Override
  public void onStop() {

    finished = true;
    // onPlay checks finished first, so the cleared performer is never used.
    performer = null;
  }

  /**
   * @brief Descripción de la actividad del evento.
   */

  @Override
  public String toString() {

    String paddedName = padName("RVStandEvent");

    return paddedName + "standStyle=" + standStyle +
        " twoStepDuration:" + twoStepDuration;
  }
}
