package app.anim;

/**
 * @brief Clase base para los eventos que afectan al performer.
 * 
 * Se setea el valor por defecto a 0.0f seconds ya que algunas animaciones
 * (efectos) pueden usar esta clase no requiriendo tiempo para realizarse.
 * 
 */

public class PerformerEvent extends com.jme3.cinematic.events.AbstractCinematicEvent {

  /** duración del evento en segundos. */
  float duration = 0.0f;

  /**
   * @brief Indica que este evento ya terminó y no sirve más.
   */

  boolean finished = false;

  public PerformerEvent() {
    super();
  }

  /**
   * Constructor con el modo de repetición.
   * 
   * @param mode
   */

  public PerformerEvent(com.jme3.animation.LoopMode mode) {
    super(mode);
  }

  /**
   * @brief Establecer la duración del evento en segundos.
   * 
   * @param secs
   */

  void setDuration(float secs) {

    // The duration is stored even when it is zero, because subclasses read duration == 0 as "apply
    // at once". For secs = 0.5, the value passed to setSpeed is 1/0.5 = 2.0. Zero skips the call,
    // which avoids a division by zero.
    this.duration = secs;

    // Si la duración es válida, se ajusta la velocidad del evento en
    // proporción inversa a su duración.

    if (secs != 0) setSpeed(1.0f / secs);
  }

  @Override
  public void onPlay() {
  }

  @Override
  public void onUpdate(float secs) {
  }

  /**
   * @brief Terminación del evento. Se setea el flag acá para evitar
   *        posibles evaluaciones posteriores.
   */

  @Override
  public void onStop() {

    // Subclasses test finished at the start of onPlay and onUpdate, so nothing runs after this
    // point.
    finished = true;
  }

  @Override
  public void onPause() {
  }

  /**
   * @brief Rellena con puntos el nombre del evento hasta 25 caracteres.
   * @param eventName
   */

  String padName(String eventName) {

    final StringBuffer padded =
        new StringBuffer(eventName);

    // Pads with dots up to 25 characters; longer names are left unchanged. For example,
    // "RVStandEvent" (12 characters) gets 13 dots.
    for (int i = padded.length(); i < 25; i++) {
      padded.append('.');
    }

    return padded.toString();
  }
}
