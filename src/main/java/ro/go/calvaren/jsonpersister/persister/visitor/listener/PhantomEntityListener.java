package ro.go.calvaren.jsonpersister.persister.visitor.listener;

import ro.go.calvaren.jsonpersister.persister.node.Node;

/**
 * Listener invoked when the JSON gives the primary key of an entity that does not exist.
 */
public interface PhantomEntityListener {

	void onPhantomEntity(Node node, Class<?> entityClass, Object primaryKey);
}
