package ro.go.calvaren.jsonpersister.util;

/**
 * String helpers.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * @return true if the string is not null and holds at least one non-whitespace character
	 */
	public static boolean hasText(String str) {
		return str != null && !str.trim().isEmpty();
	}

}
