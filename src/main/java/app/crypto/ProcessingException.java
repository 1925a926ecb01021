/*
 * Runtime exception that carries a numeric error code with its message. A plain message gets code
 * 0, while constructors given a cause take the cause's own code if it is a ProcessingException and
 * 700 otherwise.
 */
package app.crypto;

public class ProcessingException extends RuntimeException {
	private int errorCode = 0;

	public static String messageOf(Throwable t) {
		return t.getMessage();
	}

	public static int errorCodeOf(Throwable t) {
		return codeOfCause(t);
	}

	private static int codeOfCause(Throwable cause) {
		if (cause instanceof ProcessingException) {
			return ((ProcessingException) cause).getErrorCode();
		} else {
			// Any other cause, including null, maps to 700.
			return 700;
		}
	}

	private static String messageOfCause(Throwable cause) {
		if (cause instanceof ProcessingException) {
			return ((ProcessingException) cause).getMessage();
		} else {
			return ("System error: " + messageOf(cause));
		}
	}

	public ProcessingException(Throwable cause, int errorCode, String message) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public ProcessingException(int errorCode, String message) {
		this(null, errorCode, message);
	}

	public ProcessingException(String message) {
		this(0, message);
	}

	public ProcessingException(Throwable cause, String message) {
		this(cause, codeOfCause(cause), message);
	}

	public ProcessingException(Throwable cause) {
		// A cause that is not a ProcessingException has its message prefixed with "System error:
		// ".
		this(cause, messageOfCause(cause));
	}

	public int getErrorCode() {
		return errorCode;
	}

}
