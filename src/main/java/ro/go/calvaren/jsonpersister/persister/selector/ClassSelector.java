package ro.go.calvaren.jsonpersister.persister.selector;

import ro.go.calvaren.jsonpersister.persister.visitor.listener.EntityPersistListener;
import ro.go.calvaren.jsonpersister.persister.visitor.listener.EntityRemoveListener;

/**
 * Binds entity listeners to the classes chosen when this selector was built. Each on returns the
 * same selector so registrations can be chained.
 */
public interface ClassSelector {
	/**
	 * Register a callback to be used. Specified callback will be invoked 
	 * after new entity was persisted.
	 * 
	 * @param callback
	 * @return itself allowing to build listener chain
	 */
	ClassSelector on(EntityPersistListener callback);
	
	/**
	 * Register a callback to be used. Specified callback will be invoked 
	 * when an entity is removed.
	 * 
	 * @param callback
	 * @return itself allowing to build listener chain
	 */
	ClassSelector on(EntityRemoveListener callback);
}
