package app.anim;

import app.performer.Performer;

/**
 * @brief Establecer el tipo de cuerpo del performer.
 * 
 */

public class ChangeBodyEvent extends PerformerEvent {

  /** Performer. */

  private Performer performer;

  /**
   * Id del tipo de cuerpo.
   */

  private int bodyTypeId;

  /**
   * @brief Constructor.
   * 
   * @param performer
   * @param bodyTypeId id del tipo de cuerpo.
   */

  public ChangeBodyEvent(Performer performer,
                                        int bodyTypeId) {

    // No repeat mode or duration is set; the event ends on its first onUpdate call.
    this.performer = performer;
    this.bodyTypeId = bodyTypeId;
  }

  /**
   * @brief Aplicar el tipo de cuerpo.
   */

  @Override
  public void onPlay() {

    // An event that has already finished does not reapply the body.
    if (finished) return;

    // Configurar el cuerpo del personaje.
    performer.setRootId(bodyTypeId, false);
  }

  /**
   * @brief El evento termina de inmediato.
   */

  @Override
  public void onUpdate(float secondsFragment) {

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

    String paddedName =
        padName("RVChangeBodyEvent");

    return paddedName
        + "bodyTypeID=" + bodyTypeId;
  }
}
