package ro.go.calvaren.jsonpersister.exception;

/**
 * Unchecked exception that wraps a failure of reflective bean access, such as an inaccessible
 * method or an id class that cannot be instantiated.
 */
public class IntrospectionException extends RuntimeException {

	private static final long serialVersionUID = 4530157396745367131L;

	public IntrospectionException(Throwable cause) {
		super(cause);
	}

}
