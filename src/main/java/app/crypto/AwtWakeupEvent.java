package app.crypto;

/**
 * An AWT event that does nothing when dispatched.
 */
class AwtWakeupEvent
    extends java.awt.AWTEvent
    implements java.awt.ActiveEvent
{
    AwtWakeupEvent ()
    {
        super (new Object (), 0);
    }

    // -- java.awt.ActiveEvent implementation --

    /**
     * Does nothing.
     */
    public void dispatch ()
    {
    }

}
