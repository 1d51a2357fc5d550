package ro.go.calvaren.jsonpersister.persister.visitor.listener.strategy;

import ro.go.calvaren.jsonpersister.persister.AbstractNodeVisitor;
import ro.go.calvaren.jsonpersister.persister.node.Node;
import ro.go.calvaren.jsonpersister.persister.visitor.NewEntityNodeVisitor;
import ro.go.calvaren.jsonpersister.persister.visitor.listener.PhantomEntityListener;

/**
 * Persists a phantom entity, with the key the JSON gives, as a new entity with its relationships.
 */
public class PersistPhantomEntityStrategy implements PhantomEntityListener {

	public static final PersistPhantomEntityStrategy INSTANCE = new PersistPhantomEntityStrategy();

	private PersistPhantomEntityStrategy() {
	}

	@Override
	public void onPhantomEntity(Node node, Class<?> entityClass, Object primaryKey) {
		// the node is the one being visited, so the new entity visitor takes it over in place
		AbstractNodeVisitor.delegateVisit(NewEntityNodeVisitor.INSTANCE);
	}
}
