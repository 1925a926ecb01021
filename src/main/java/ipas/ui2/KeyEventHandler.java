package ipas.ui2;

import java.awt.event.KeyEvent;

/** Receives the key-up events that a KeyReleaseAdapter forwards. */
interface KeyEventHandler {
    void handleKeyReleased(KeyEvent e);
}
