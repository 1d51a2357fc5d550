/*
 * Unchecked exception that JsonPersisterImpl.persist uses to wrap failures; its constructors only
 * forward to RuntimeException.
 */
package ro.go.calvaren.jsonpersister.exception;

public class JsonPersisterException extends RuntimeException {

	private static final long serialVersionUID = -9181876837943876867L;

	public JsonPersisterException() {
		super();
	}

	public JsonPersisterException(String message) {
		super(message);
	}

	public JsonPersisterException(Throwable cause) {
		super(cause);
	}

	public JsonPersisterException(String message, Throwable cause) {
		super(message, cause);
	}

}
