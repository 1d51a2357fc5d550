/*
 * Reads the key of an entity with one key property. It finds a property annotated with @Id or
 * @EmbeddedId and returns that property's value from the target through the introspector's getter.
 */
package ro.go.calvaren.jsonpersister.bean.jpa.keyfinder;

import flexjson.BeanProperty;

import javax.persistence.EmbeddedId;
import javax.persistence.Id;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.go.calvaren.jsonpersister.bean.BeanIntrospector;

public class SinglePrimaryKeyFinder implements PrimaryKeyFinder {

	public static final SinglePrimaryKeyFinder INSTANCE = new SinglePrimaryKeyFinder();
	private final Logger logger = LoggerFactory.getLogger(SinglePrimaryKeyFinder.class);

	private SinglePrimaryKeyFinder() {
	}

	@Override
	public Object findPrimaryKey(BeanIntrospector beanWrapper, Object target) {
		logger.debug("Find by single primary key on entity: " + target.getClass().getName());
		@SuppressWarnings("unchecked")
		BeanProperty idProperty = beanWrapper.findAnyAnnotatedProperty(Id.class, EmbeddedId.class);
		return BeanIntrospector.invokeGetter(target, idProperty);
	}

}
