/*
 * Event object whose payload stays null unless same-package code assigns it.
 */
package app.performer;

import java.util.EventObject;

public class PayloadEvent extends EventObject {
    Object payload;

    public PayloadEvent(Object source) {
        super(source);
    }

    public Object getPayload() {
        return this.payload;
    }
}
