/*
 * Builds a composite primary key for an entity class annotated with @IdClass. It creates an
 * instance of the id class by reflection, then fills each id-class property from the entity's @Id
 * property that has the same name. One shared instance is exposed, and it keeps no per-call state.
 */
package ro.go.calvaren.jsonpersister.bean.jpa.keyfinder;

import flexjson.BeanProperty;

import java.util.Map;

import javax.persistence.Id;
import javax.persistence.IdClass;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.go.calvaren.jsonpersister.bean.BeanIntrospector;
import ro.go.calvaren.jsonpersister.exception.IntrospectionException;

public class MultiplePrimaryKeyFinder implements PrimaryKeyFinder {

	public static final MultiplePrimaryKeyFinder INSTANCE = new MultiplePrimaryKeyFinder();
	private final Logger logger = LoggerFactory.getLogger(MultiplePrimaryKeyFinder.class);

	private MultiplePrimaryKeyFinder() {
	}

	@Override
	public Object findPrimaryKey(BeanIntrospector beanWrapper, Object target) {
		logger.debug("Find by multiple primary key on entity: " + target.getClass().getName());

		try {
			// Requires @IdClass on the entity class, which holds whenever PrimaryKeyFinderFactory
			// picked this finder.
			Class<?> idClass = target.getClass().getAnnotation(IdClass.class).value();
			BeanIntrospector idClassWrapper = BeanIntrospector.introspect(idClass);

			Object primaryKey = idClass.newInstance();
			Map<String, BeanProperty> compositePkProperties = beanWrapper.findAllAnnotatedProperty(Id.class);

			for (BeanProperty idProperty : idClassWrapper.getProperties().values()) {
				// Properties are paired by name only, so an id-class property with no @Id property
				// of that name on the entity gets a null from the map lookup.
				BeanIntrospector.invokeSetter(primaryKey, idProperty,
						BeanIntrospector.invokeGetter(target, compositePkProperties.get(idProperty.getName())));
			}
			return primaryKey;
		} catch (InstantiationException | IllegalAccessException e) {
			// Reflection failures such as an id class without an accessible no-arg constructor are
			// rethrown unchecked.
			throw new IntrospectionException(e);
		}
	}

}
