package app.anim;

import app.performer.Performer;
import com.jme3.math.FastMath;

/**
 * @brief Evento que interpola el ángulo objetivo del performer desde su
 *        valor actual hasta endAngle.
 */

public class RotateShoulderEvent extends PerformerEvent {

  /** Performer a rotar. */

  private Performer performer;

  /** Angulo de rotación target */

  private float endAngle;

  /** Angulo inicial */

  private float startAngle;

  /**
   * Tiempo transcurrido dentro del evento.
   */

  private float elapsed = 0.0f;

  /**
   * @brief Constructor. El performer gira desde su ángulo actual hacia el
   *        target (endAngle).
   * 
   * @param endAngle ángulo final.
   * @param duration duración de la rotación (mínimo 0.1 segundos).
   */

  public RotateShoulderEvent(Performer performer,
      float endAngle, float duration) {

    super(com.jme3.animation.LoopMode.DontLoop);

    this.performer = performer;
    this.endAngle = endAngle;

    // A requested duration of 0, or anything below 0.1 s, becomes 0.1 s, so the rotation is always
    // interpolated.
    setDuration(Math.max(0.1f, duration));
  }

  @Override
  public void onPlay() {

    if (finished) return;

    if (duration == 0.0f) {
      performer.setTargetHipAngle(endAngle);

    } else {

      // The start angle is read when the event begins, not at construction. It comes from the
      // target hip angle, not the current one.
      startAngle =
          performer.wrapAngle(
                                               performer
                                                   .getTargetHipAngle(),
                                               endAngle);
    }
  }

  /**
   * Interpola el ángulo entre el inicial y el final.
   * 
   * @param secondsFragment tiempo que ha sido interpolado en el loop.
   */

  @Override
  public void onUpdate(float secondsFragment) {

    // Each step adds at most 1 to elapsed. The step that pushes elapsed past 1 still applies its
    // angle before the event ends.
    if (finished) return;

    if (duration == 0.0f) stop();

    else {

      // Tiempo transcurrido en esta interpolación (desde
      // su inicio a su fin) y limitando a un máximo de 1.

      elapsed += Math.min(secondsFragment * speed, 1);

      float currentAngle =
          FastMath.interpolateLinear(
                                        elapsed,
                                        startAngle,
                                        endAngle);

      performer.setTargetHipAngle(currentAngle);

      // Verificar si ha superado su tiempo
      if (elapsed > 1) stop();
    }
  }

  /**
   * @brief Terminación del evento. Se liberan los recursos tomados.
   */

  @Override
  public void onStop() {

    // onPlay and onUpdate return early once finished is set, so they never use the cleared
    // performer.
    finished = true;

    // Liberación de variables.
    this.elapsed = 0.0f;

    // The event cannot be restarted after this, because performer is now null.
    this.performer = null;
  }

  /**
   * @brief Descripción del objeto.
   */

  @Override
  public String toString() {

    String paddedName = padName("RVRotateShoulderEvent");

    return paddedName + "startAngle=" + startAngle + " endAngle:" + endAngle;
  }
}
