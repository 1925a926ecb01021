package app.crypto;

/**
 * Receives the percentage of input a Codec run has consumed.
 */
public interface ProgressListener {
	void progressChanged(int percent);
}
