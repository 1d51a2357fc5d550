/*
 * Unchecked exception whose constructors pass message, cause and flags unchanged to
 * RuntimeException.
 */
package ro.go.calvaren.jsonpersister.exception;

public class InvocationTargetExceptionWrapper extends RuntimeException {

	private static final long serialVersionUID = 2228484690762510540L;

	public InvocationTargetExceptionWrapper() {
	}

	public InvocationTargetExceptionWrapper(String message) {
		super(message);
	}

	public InvocationTargetExceptionWrapper(Throwable cause) {
		super(cause);
	}

	public InvocationTargetExceptionWrapper(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * When false, enableSuppression stops suppressed exceptions being recorded and
	 * writableStackTrace skips capturing the stack trace.
	 */
	public InvocationTargetExceptionWrapper(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
