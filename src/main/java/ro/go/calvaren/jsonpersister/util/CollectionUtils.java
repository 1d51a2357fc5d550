package ro.go.calvaren.jsonpersister.util;

import java.util.Collection;
import java.util.Comparator;

/**
 * Collection helpers.
 */
public final class CollectionUtils {

	private CollectionUtils() {
	}

	/**
	 * Linear search. Each element is passed to the comparator as its first argument and the key as
	 * its second.
	 * 
	 * @return the first element that compares 0 with the key, or null if there is none
	 */
	public static <E> E search(Collection<E> collection, Object key, Comparator<Object> comparator) {
		for (E element : collection) {
			if (comparator.compare(element, key) == 0) {
				return element;
			}
		}
		return null;
	}

}
