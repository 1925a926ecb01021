package app.crypto;

/**
 * Base of the components: the lock shared by a component's threads, the error waiting to be
 * thrown, the configuration entry point, error status reports and the text charset.
 */
public class CryptoBase {
	/**
	 * Lock guarding the component's state and its waiting threads.
	 */
	protected Object syncLock;

	/**
	 * Error raised by another thread, thrown at the next check.
	 */
	protected ProcessingException pendingError = null;

	/**
	 * True once the component's work is over.
	 */
	protected boolean finished = false;

	/**
	 * Charset of the text handed to event handlers.
	 */
	private String stringSetting = "utf-8";

	public CryptoBase(Object syncLock) {
		this.syncLock = syncLock;
	}

	/**
	 * Applies a configuration entry such as "NAME=VALUE", or returns the current value of a bare
	 * "NAME".
	 */
	public String config(String entry) throws ProcessingException {
		return applyConfig(new ConfigEntry(entry));
	}

	/**
	 * Subclasses handle their own names and pass the others up; a name no class knows is an error.
	 */
	protected String applyConfig(ConfigEntry entry) throws ProcessingException {
		throw new ProcessingException(202, "Unknown configuration setting \"" + entry.getName() + "\".");
	}

	/**
	 * Stores the error for the next throwPendingErrors; null clears it.
	 */
	void setError(Exception error) {
		if (error == null || error instanceof ProcessingException) {
			pendingError = (ProcessingException) error;
		} else {
			pendingError = new ProcessingException(error);
		}
	}

	/**
	 * Throws the stored error, if any, and clears it.
	 */
	void throwPendingErrors() throws ProcessingException {
		ProcessingException error = pendingError;
		if (error != null) {
			pendingError = null;
			throw error;
		}
	}

	/**
	 * Reports a non-fatal error through onErrorStatus.
	 */
	void reportException(ProcessingException error) {
		onErrorStatus(error.getErrorCode(), error.getMessage());
	}

	/**
	 * Called for non-fatal errors. Does nothing here.
	 */
	public void onErrorStatus(int status, String description) {
	}

	void setStringSetting(String charset) {
		stringSetting = charset;
	}

	String getStringSetting() {
		return stringSetting;
	}
}
