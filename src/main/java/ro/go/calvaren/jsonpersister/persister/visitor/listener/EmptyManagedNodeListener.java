package ro.go.calvaren.jsonpersister.persister.visitor.listener;

import javax.persistence.EntityManager;

/**
 * Listener invoked when the JSON empties a managed node, after the node was cut from its owner.
 */
public interface EmptyManagedNodeListener {

	void onEmptyManagedNode(Class<?> entityClass, Object managedObj, EntityManager entityManager);
}
