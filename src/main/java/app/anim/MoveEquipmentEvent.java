package app.anim;

import app.data.PoseState;
import app.performer.Performer;

/**
 * @brief Evento para reproducir un movimiento del equipamento del
 *        performer.
 * 
 */

public class MoveEquipmentEvent extends PerformerEvent {

  private Performer performer;

  /** Id del movimiento */
  private int equipmentMoveId;

  /** Duración de la animación */
  private float moveDuration;

  /**
   * @brief Constructor. Para los movimientos de lanzamiento la duración se
   * fija en -1.
   * 
   * @param performer performer que realiza el movimiento.
   * @param equipmentMoveId id del movimiento de equipamento.
   * @param moveSecs duración de la animación.
   */

  public MoveEquipmentEvent(

      Performer performer,
      int equipmentMoveId,
      float moveSecs) {

    // Toss actions always get -1, which replaces whatever moveSecs the caller passed.
    if (PoseState.isTossActionId(equipmentMoveId)) {

      moveSecs = -1.0f;
    }

    this.performer = performer;

    this.equipmentMoveId = equipmentMoveId;
    // moveDuration is passed to setPoseIndex only. The inherited duration is never set, so it
    // stays 0.
    this.moveDuration = moveSecs;
  }

  /**
   * @brief Realizar animación de equipamento.
   */

  @Override
  public void onPlay() {

    if (finished) return;

    performer.setPoseIndex(equipmentMoveId,
                                           moveDuration);
  }

  /**
   * @brief Terminar de inmediato el evento.
   */

  @Override
  public void onUpdate(float secondsFragment) {

    // Ends on the first step; the movement runs on the performer.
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
   * @brief Etiqueta identificadora de la animación.
   */

  @Override
  public String toString() {

    String paddedName = padName("RVMoveEquipmentEvent");

    return paddedName + "equipmentMoveID="
        + equipmentMoveId + " duration:" + moveDuration;
  }
}
