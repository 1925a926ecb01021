package app.anim;

import app.core.Vec2;
import app.data.PoseState;
import app.performer.Performer;

/**
 * @brief Configura el performer con su estado inicial (cuerpo, ropa,
 *        sombrero, posición y ángulo) y lo pone de pie.
 * 
 */

public class StartPerformerEvent extends PerformerEvent {

  /** Performer a manipular. */

  private Performer performer;

  /** Configuración inicial del performer. */

  private PoseState performerInfo;

  /** Ubicación donde empezará el performer */

  private Vec2 startPose;

  /**
   * @brief Constructor.
   * 
   * @param performer performer a configurar.
   * @param startPose Posición inicial para el performer.
   * @param performerInfo configuración inicial del performer.
   */

  public StartPerformerEvent(Performer performer,
                                        Vec2 startPose, PoseState performerInfo) {

    this.performer = performer;

    // The event keeps new PoseState and Vec2 instances built from the arguments. loadFrom runs at
    // construction, before the event starts, and receives the caller's object.
    this.performerInfo =
        new PoseState(performerInfo);

    this.startPose = new Vec2(startPose);

    // Forzar a cargar todos los componentes
    performer.loadFrom(performerInfo);
  }

  /**
   * @brief Aplicar el estado inicial al performer.
   */

  @Override
  public void onPlay() {

    // Order of steps: body, equipment, hat, pose index, position, facing angle, then the stand
    // animation with style 1 and duration 0.
    if (finished) return;

    // Configurar el cuerpo del personaje.
    performer
        .setRootId(performerInfo.getBodyType(), false);

    // Desplegar la ropa.
    performer
        .setBodyPose(performerInfo.getEquipmentType(), false);

    // Setear el sombrero
    performer.setStance(performerInfo.getHatType(), false);

    performer.setPoseIndexInstant(-1);

    performer.setPosition(

        startPose,
        true,
        false);

    // Setear la rotación sobre el eje Y
    if (performerInfo.hasFaceAngle()) {

      // The hip angle and its target get the same value. Without a face angle, both keep their
      // previous values.
      performer.setHipAngle(
          performerInfo.getFaceAngle(), true, false);

      performer.setTargetHipAngle(
          performerInfo.getFaceAngle());
    }

    // The same call StandEvent makes, with fixed style 1 and duration 0.0.
    performer.playMarch(1, 0.0f);
  }

  /**
   * @brief El evento termina de inmediato.
   */

  @Override
  public void onUpdate(float secondsFragment) {

    // Ends on the first step; all the setup happens in onPlay.
    stop();
  }

  /**
   * @brief Terminación del evento. Se liberan los recursos tomados.
   */

  @Override
  public void onStop() {

    finished = true;

    // Liberación de variables.
    this.performer = null;
    // onPlay checks finished first, so these cleared fields are never read.
    this.performerInfo = null;
    this.startPose = null;
  }

  /**
   * @brief Descripción de la actividad del evento.
   */

  @Override
  public String toString() {

    return padName("RVStartPerformerEvent");
  }

}
