package app.print;

/**
 * Makes the print jobs DrillDocument.startPrint starts.
 */
public class RecorderFactory {
    public Recorder create(String key, int rate) {
	return new Recorder(key, rate);
    }
}
