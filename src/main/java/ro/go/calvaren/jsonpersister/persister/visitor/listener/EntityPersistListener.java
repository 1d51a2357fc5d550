package ro.go.calvaren.jsonpersister.persister.visitor.listener;

import javax.persistence.EntityManager;

/**
 * Listener invoked before a new entity is persisted.
 * 
 * @param <T> type of the entity
 */
public interface EntityPersistListener<T> {

	/**
	 * @return true to persist the entity, false to cancel that persist
	 */
	boolean beforePersist(T entity, EntityManager entityManager);
}
