package app.anim;

import app.performer.Performer;
import com.jme3.math.FastMath;

/**
 * @brief Rota la cadera del performer alrededor del eje vertical.
 * 
 */

public class RotateBodyEvent extends PerformerEvent {

  private Performer performer;

  /** Angulo de rotación inicial. */

  private float startHipAngle;

  /** Angulo de rotación final. */

  private float endHipAngle;

  /** Indica si se debe rotar también el torso. */

  private boolean twistableSpine = false;

  /**
   * Tiempo transcurrido dentro del evento.
   */

  private float elapsed = 0.0f;

  /**
   * @brief Constructor sin duración.
   * 
   * @param performer a ser rotado.
   * @param endHipAngle ángulo final.
   * @param twistableSpine si el torso también rota.
   */

  public RotateBodyEvent(
                                    Performer performer,
                                    float endHipAngle,
                                    boolean twistableSpine) {

    // Passes 0 seconds, so setDuration leaves the speed unchanged. onUpdate has no zero-duration
    // shortcut here; it still interpolates until elapsed exceeds 1.
    this(performer, endHipAngle, twistableSpine, 0.0f);
  }

  /**
   * @brief Constructor.
   * 
   * @param performer a ser rotado.
   * @param endHipAngle ángulo final.
   * @param twistableSpine si el torso también rota.
   * @param seconds duración de la rotación.
   */

  public RotateBodyEvent(
                                    Performer performer,
                                    float endHipAngle,
                                    boolean twistableSpine, float seconds) {

    // No repeat mode is passed, so the default from the no-argument constructor applies.
    this.performer = performer;

    this.endHipAngle = endHipAngle;
    this.twistableSpine = twistableSpine;

    // Tiempo de interpolación en segundos
    setDuration(seconds);
  }

  /**
   * @brief Rotar sin torsión del torso, con una duración de 0.001
   * segundos.
   * 
   * @param performer a ser rotado.
   * @param hipAngle ángulo final.
   */

  public RotateBodyEvent(Performer performer, float hipAngle) {

    // 0.001 s gives a factor of 1/0.001 = 1000, so the rotation finishes within a step or so.
    this.performer = performer;

    this.endHipAngle = hipAngle;
    this.twistableSpine = false;

    // Tiempo de interpolación en segundos
    setDuration(0.001f);
  }

  /**
   * Recuperar ángulo inicial del performer.
   */

  @Override
  public void onPlay() {

    if (finished) return;

    // Starts from the current hip angle, unlike RotateShoulderEvent, which starts from the target
    // angle.
    startHipAngle =
        performer.wrapAngle(
                                             performer.getHipAngle(),
                                             endHipAngle);

    // Without spine twist, the hip target is reset once at the start. With spine twist,
    // updateHipAngle runs on every step instead.
    if (!twistableSpine) {

      performer.resetHipTarget();
    }
  }

  /**
   * Interpola el ángulo de la cadera.
   * 
   * @param secondsFragment tiempo que ha sido interpolado en el loop.
   */

  @Override
  public void onUpdate(float secondsFragment) {

    // Each step adds at most 1 to elapsed. The angle is applied before the check that ends the
    // event past 1.
    if (finished) return;

    // Tiempo transcurrido en esta interpolación (desde
    // su inicio a su fin) y limitando a un máximo de 1.

    elapsed += Math.min(secondsFragment * speed, 1);

    // Rotación de la pelvis (cadera). El eje de rotación es vertical.

    float currentAngle =
        FastMath.interpolateLinear(
                                      elapsed,
                                      startHipAngle,
                                      endHipAngle);

    performer.
        setHipAngleSafe(currentAngle, false);

    // Must come after setHipAngleSafe, so it sees this step's angle.
    if (twistableSpine) performer.updateHipAngle();

    // Verificar si ha superado su tiempo
    if (elapsed > 1) stop();
  }

  /**
   * @brief Terminación del evento. Se liberan los recursos tomados.
   */

  @Override
  public void onStop() {

    finished = true;

    // Liberación de variables.
    this.elapsed = 0.0f;

    // onPlay and onUpdate check finished first, so the cleared performer is never reached.
    this.performer = null;
  }

  /**
   * @brief Descripción del objeto.
   */

  @Override
  public String toString() {

    String paddedName = padName("RVRotateBodyEvent");

    return paddedName
        + "startHipAngle=" + startHipAngle
        + " endHipAngle:" + endHipAngle
        + " twistableSpine:" + twistableSpine;
  }
}
