/*
 * Compares two entities by the primary keys that the given PrimaryKeyFinder extracts with the
 * shared BeanIntrospector.
 */
package ro.go.calvaren.jsonpersister.bean.jpa;

import java.util.Comparator;

import ro.go.calvaren.jsonpersister.bean.BeanIntrospector;
import ro.go.calvaren.jsonpersister.bean.jpa.keyfinder.PrimaryKeyFinder;

public class ByPrimaryKeyComparator implements Comparator<Object> {

	private BeanIntrospector beanWrapper;

	@SuppressWarnings("rawtypes")
	private PrimaryKeyFinder primaryKeyFinder;

	public ByPrimaryKeyComparator(BeanIntrospector beanWrapper, PrimaryKeyFinder primaryKeyFinder) {
		this.beanWrapper = beanWrapper;
		this.primaryKeyFinder = primaryKeyFinder;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int compare(Object o1, Object o2) {
		Object pk1 = primaryKeyFinder.findPrimaryKey(beanWrapper, o1);
		Object pk2 = primaryKeyFinder.findPrimaryKey(beanWrapper, o2);
		// Yields 0 for equal keys and 1 otherwise, never a negative value, so only the
		// equal-or-not outcome carries meaning.
		return pk1.equals(pk2) ? 0 : 1;
	}

}
