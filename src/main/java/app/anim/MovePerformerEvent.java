package app.anim;

import app.core.Vec2;
import app.performer.Performer;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;

/**
 * @brief Desplaza el performer desde su posición actual hasta una posición
 * destino.
 * 
 */

public class MovePerformerEvent extends PerformerEvent {

  /** Performer a mover. */

  private Performer performer;

  /** Ubicación del performer antes del inicio del evento. */

  private Vector3f startPosition;

  /** Ubicación del performer al término del evento */

  private Vector3f endPosition;

  /**
   * Tiempo transcurrido dentro del evento.
   */

  private float elapsed = 0.0f;

  /**
   * Constructor. Si el tiempo es cero, entonces el performer es movido
   * inmediatamente al destino.
   * 
   * @param performer a ser movido.
   * @param recViewScale posición target donde se debe mover el objeto.
   * @param targetScale tiempo para trasladarse al destino.
   */

  public MovePerformerEvent(Performer performer, Vec2 recViewScale,
      float targetScale) {

    this.performer = performer;

    // The destination is fixed at construction, while the start position is captured later, in
    // onPlay.
    this.endPosition = this.performer.getBounds(recViewScale);
    // No repeat mode is passed, so the default from the no-argument constructor applies.
    setDuration(targetScale);
  }

  /**
   * Recuperar posición inicial del performer.
   */

  @Override
  public void onPlay() {

    if (finished) return;

    // Cloned so that startPosition does not change if the returned vector is later modified in
    // place.
    startPosition = performer.getRootNode().getWorldTranslation().clone();

    // With zero duration, the performer jumps here, and the first onUpdate call ends the event.
    if (duration == 0.0f) {
      performer.setLocation(endPosition, false);
    }
  }

  /**
   * Interpola la posición entre la inicial y la final.
   * 
   * @param secondsFragment tiempo que ha sido interpolado en el loop.
   */

  @Override
  public void onUpdate(float secondsFragment) {

    // Each step adds at most 1 to elapsed. The position is applied before the check that ends the
    // event past 1.
    if (finished) return;

    if (duration == 0.0f) stop();

    else {

      // Tiempo transcurrido en esta interpolación (desde
      // su inicio a su fin) y limitando a un máximo de 1.

      elapsed += Math.min(secondsFragment * speed, 1);

      Vector3f current =
          FastMath.interpolateLinear(elapsed,
                                               startPosition,
                                               endPosition);

      performer.setLocation(current, false);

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
    // onPlay and onUpdate check finished first, so the cleared performer is never reached.
    this.performer = null;
  }

  /**
   * @brief Descripción del objeto.
   */

  @Override
  public String toString() {

    String paddedName = padName("RVMovePerformerEvent");

    return paddedName + "startPosition=" + startPosition + " endPosition:"
        + endPosition;
  }
}
