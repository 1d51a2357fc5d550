package ro.go.calvaren.jsonpersister.persister.visitor.listener;

import javax.persistence.EntityManager;

/**
 * Listener invoked before a managed entity is removed.
 * 
 * @param <T> type of the entity
 */
public interface EntityRemoveListener<T> {

	/**
	 * @return true to remove the entity, false to keep it
	 */
	boolean beforeRemove(T entity, EntityManager entityManager);
}
