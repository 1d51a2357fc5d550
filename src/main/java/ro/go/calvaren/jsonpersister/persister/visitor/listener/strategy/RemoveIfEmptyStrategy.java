/*
 * Shared stateless strategy that deletes the managed object the JSON emptied by handing it to
 * JpaHelper.removeEntity. The private constructor keeps INSTANCE the only instance.
 */
package ro.go.calvaren.jsonpersister.persister.visitor.listener.strategy;

import javax.persistence.EntityManager;

import ro.go.calvaren.jsonpersister.bean.jpa.JpaHelper;
import ro.go.calvaren.jsonpersister.persister.visitor.listener.EmptyManagedNodeListener;

/**
 * Removes a managed object that the JSON emptied.
 */
public class RemoveIfEmptyStrategy implements EmptyManagedNodeListener {

	public static final RemoveIfEmptyStrategy INSTANCE = new RemoveIfEmptyStrategy();

	private RemoveIfEmptyStrategy() {
	}

	@Override
	public void onEmptyManagedNode(Class<?> entityClass, Object managedObj, EntityManager entityManager) {
		JpaHelper.removeEntity(managedObj);
	}
}
