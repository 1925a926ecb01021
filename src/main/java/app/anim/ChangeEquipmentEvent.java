package app.anim;

import app.performer.Performer;

/**
 * @brief Cambiar la ropa del performer de acuerdo con el equipmentType (id).
 * 
 */

public class ChangeEquipmentEvent extends PerformerEvent {

  /** Performer. */

  private Performer performer;

  /** Id del tipo de ropa a establecer. */

  private int equipmentId;

  /**
   * @brief Constructor.
   * 
   * @param performer
   * @param equipmentId id de la ropa a establecer.
   */

  public ChangeEquipmentEvent(

      Performer performer,
      int equipmentId) {

    // No repeat mode or duration is set; the event ends on its first onUpdate call.
    this.performer = performer;
    this.equipmentId = equipmentId;
  }

  /**
   * @brief Aplicar la ropa.
   */

  @Override
  public void onPlay() {

    if (finished) return;

    // Equipment ids go to setBodyPose, the same call StartPerformerEvent uses for the equipment
    // type.
    performer.setBodyPose(equipmentId, false);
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
    String recViewName =
        padName("RVChangeEquipmentEvent");

    return recViewName + "equipmentID="
        + equipmentId;
  }

}
