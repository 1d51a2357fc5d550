/*
 * Picks the key finder for an entity class. Classes annotated with @IdClass get the composite-key
 * finder and all others get the single-key finder; both are shared singletons.
 */
package ro.go.calvaren.jsonpersister.bean.jpa.keyfinder.factory;

import javax.persistence.IdClass;

import ro.go.calvaren.jsonpersister.bean.jpa.keyfinder.MultiplePrimaryKeyFinder;
import ro.go.calvaren.jsonpersister.bean.jpa.keyfinder.PrimaryKeyFinder;
import ro.go.calvaren.jsonpersister.bean.jpa.keyfinder.SinglePrimaryKeyFinder;

public class PrimaryKeyFinderFactory {

	public static PrimaryKeyFinder createFinder(Class<?> beanCls) {

		if (beanCls.isAnnotationPresent(IdClass.class)) {
			return MultiplePrimaryKeyFinder.INSTANCE;
		} else {
			// Covers both plain @Id and @EmbeddedId keys.
			return SinglePrimaryKeyFinder.INSTANCE;
		}
	}

}
