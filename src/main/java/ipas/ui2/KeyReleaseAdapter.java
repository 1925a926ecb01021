package ipas.ui2;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Delegates key-up events to the parent handler.
 */
class KeyReleaseAdapter extends KeyAdapter {
    KeyEventHandler owner;

    /**
     * Initializes this delegate.
     * @param newOwner the object whose event to handle
     */
    KeyReleaseAdapter(KeyEventHandler newOwner) {
        this.owner = newOwner;
    }

    /**
     * Forwards the event to the parent.
     * @param e the event to handle
     */
    public void keyReleased(KeyEvent e) {
        this.owner.handleKeyReleased(e);
    }
}
