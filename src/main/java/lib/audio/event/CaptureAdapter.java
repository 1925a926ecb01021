package lib.audio.event;

/**
 * Receives the events of a capture line. Every method does nothing; listeners override those they
 * need.
 */
public class CaptureAdapter {

    /** A block of samples has been read from the line. */
    public void dataCaptured(CaptureEvent evt) {
    }

    public void captureStarted(CaptureEvent evt) {
    }

    public void captureStopped(CaptureEvent evt) {
    }

    public void captureClosed(CaptureEvent evt) {
    }
}
