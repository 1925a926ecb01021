package app.anim;

import app.performer.Performer;

/**
 * @brief Cambiar el sombrero del performer de acuerdo con el HatType (id).
 * 
 */

public class ChangeHatEvent extends PerformerEvent {

  /** Performer. */

  private Performer performer;

  /** Id del sombrero a establecer. */

  private int hatId;

  /**
   * @brief Constructor.
   * 
   * @param performer
   * @param hatId id del sombrero a establecer.
   */

  public ChangeHatEvent(

      Performer performer,
      int hatId) {

    // No repeat mode or duration is set; the event ends on its first onUpdate call.
    this.performer = performer;
    this.hatId = hatId;
  }

  /**
   * @brief Aplicar el sombrero.
   */

  @Override
  public void onPlay() {

    if (finished) return;

    // Hat ids go to setStance, the same call StartPerformerEvent uses for the hat type.
    performer.setStance(hatId, false);
  }

  /**
   * @brief El evento termina de inmediato.
   */

  @Override
  public void onUpdate(float secondsFragment) {

    // Ends on the first step; all the work happens in onPlay.
    stop();
  }

  /**
   * @brief Terminación del evento. Se liberan los recursos tomados.
   */

  @Override
  public void onStop() {

    // onPlay checks finished first, so the cleared performer is never used.
    finished = true;

    // Liberación de variables.
    this.performer = null;
  }

  /**
   * @brief Descripción de la actividad del evento.
   */

  @Override
  public String toString() {

    // Nombre rellenado hasta 25 caracteres
    String paddedName =
        padName("RVChangeHatEvent");

    return paddedName + "hatID=" + hatId;
  }

}
