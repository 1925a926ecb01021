package app.print;

import app.data.DrillDocument;

/**
 * A print job of a drill, made for the key of the drill's licence.
 */
public class Recorder {
    private String key;
    private int rate;
    private boolean running = true;

    public Recorder(String key, int rate) {
	this.key = key;
	this.rate = rate;
    }

    /**
     * The print gate: a drill may be printed only under its licence, when its designer code allows
     * it (isPrintable) and its file does not carry the print-protect flag (showLabels).
     */
    public static boolean isAvailableFor(DrillDocument doc) {
	if (doc == null || !doc.hasLicense()) {
	    return false;
	}
	return doc.isPrintable() && !doc.showLabels;
    }

    public boolean isRunning() {
	return running;
    }

    public void stop() {
	running = false;
    }
}
