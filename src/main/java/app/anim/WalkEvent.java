package app.anim;

import app.performer.Performer;

/**
 * @brief Inicia una animación de caminata del performer.
 * 
 */

public class WalkEvent extends PerformerEvent {

  public static int STYLE_ZERO = 0;
  public static int STYLE_ONE = 1;
  public static int STYLE_TWO = 2;
  public static int STYLE_THREE = 3;
  public static int STYLE_FOUR = 4;

  public static boolean DEFAULT_ENABLED = true;

  private Performer performer;

  /**
   * @brief Estilo de la caminata.
   */

  private int walkStyle;

  /** Talla de la caminata */

  private int walkSize;

  /** Indica si el performer anda hacia atrás o hacia adelante */

  private boolean walkBackward;

  /** Velocidad de la animación */
  private float twoStepDuration;

  /**
   * -1 means no variant. The first constructor keeps it, so a style-2 walk built that way goes
   * forward.
   */
  private int variant = -1;

  /**
   * @brief Constructor.
   * 
   * @param walkStyle estilo de la caminata.
   * @param walkSpeed talla
   * @param walkBackward dirección del performer.
   */

  public WalkEvent(

      Performer performer,
      int walkStyle,
      int walkSpeed,
      boolean walkBackward,
      float twoStepDelay) {

    // No repeat mode or duration is set; the event ends on its first onUpdate call.
    this.performer = performer;
    this.walkStyle = walkStyle;
    this.walkSize = walkSpeed;
    this.walkBackward = walkBackward;
    this.twoStepDuration = twoStepDelay;
  }

  /**
   * @brief Constructor con estilo 2 y una variante.
   * 
   * @param performer modelo a realizar la animación.
   * @param variant variante de la caminata.
   * @param walkSize talla
   * @param twoStepDelay valor para la animación.
   */

  public WalkEvent(

      Performer performer,
      int variant,
      int walkSize,
      float twoStepDelay) {

    this.performer = performer;
    // This constructor always uses style 2, so onPlay picks the animation from variant instead of
    // from walkBackward.
    this.walkStyle = 2;
    this.walkSize = walkSize;
    this.walkBackward = variant == 11;
    this.twoStepDuration = twoStepDelay;

    this.variant = variant;
  }

  /**
   * @brief Iniciar la caminata según el estilo y la variante.
   */

  @Override
  public void onPlay() {

    if (finished) return;

    // Iniciar animación
    if (walkStyle == 2) {

      // For style 2, variants 12 and 13 play the crab step, 11 walks backward, and any other
      // variant walks forward. walkBackward is only used for styles other than 2.
      if (variant == 12) {

        performer.
            playCrabstep(variant, walkSize, twoStepDuration);

      } else if (variant == 13) {

        performer.
            playCrabstep(variant, walkSize, twoStepDuration);

      } else if (variant == 11) {

        performer
            .playStepAnimation(walkStyle, walkSize, true,
                                               twoStepDuration);

      } else {

        performer
            .playStepAnimation(walkStyle, walkSize, false,
                                               twoStepDuration);
      }

    } else {

      performer
          .playStepAnimation(walkStyle, walkSize,
                                             walkBackward,
                                             twoStepDuration);
    }
  }

  /**
   * @brief El evento termina de inmediato.
   */

  @Override
  public void onUpdate(float secondsFragment) {

    // Ends on the first step; the walk animation keeps playing on its own.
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

    String paddedName = padName("RVWalkEvent");

    return paddedName + "walkStyle=" + walkStyle +
        " walkSize:" + walkSize +
        " walkBackward:" + walkBackward +
        " twoStepDuration:" + twoStepDuration;
  }
}
