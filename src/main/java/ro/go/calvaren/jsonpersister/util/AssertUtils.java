package ro.go.calvaren.jsonpersister.util;

/**
 * Argument checks that fail with {@link IllegalArgumentException} carrying the given message.
 */
public final class AssertUtils {

	private AssertUtils() {
	}

	public static void notNull(Object object, String message) {
		if (object == null) {
			throw new IllegalArgumentException(message);
		}
	}

	public static void notEmpty(Object[] array, String message) {
		if (array == null || array.length == 0) {
			throw new IllegalArgumentException(message);
		}
	}

}
