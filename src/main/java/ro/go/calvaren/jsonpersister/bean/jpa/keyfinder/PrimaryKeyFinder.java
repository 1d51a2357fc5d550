package ro.go.calvaren.jsonpersister.bean.jpa.keyfinder;

import ro.go.calvaren.jsonpersister.bean.BeanIntrospector;

/**
 * Finds the primary key for a given entity bean.
 *
 */
public interface PrimaryKeyFinder {

	/**
	 * Returns the primary key value of target, read through the properties that beanWrapper finds.
	 */
	Object findPrimaryKey(BeanIntrospector beanWrapper, Object target);

}
