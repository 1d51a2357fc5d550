/*
 * Per-thread state for one persist run, held in a ThreadLocal: the entity manager, listener
 * manager, current JSON path and the node being visited. newContext must run before getContext
 * returns anything. registerNextNode and deregisterNode must be called in pairs to keep the path
 * in step, and clear removes the context when the run ends.
 */
package ro.go.calvaren.jsonpersister.persister;

import javax.persistence.EntityManager;

import ro.go.calvaren.jsonpersister.persister.node.Node;
import ro.go.calvaren.jsonpersister.persister.path.JsonPath;
import ro.go.calvaren.jsonpersister.persister.visitor.listener.ListenerManager;

public final class JsonPersisterContext {

	private static final ThreadLocal<JsonPersisterContext> _THREAD_LOCAL = new ThreadLocal<JsonPersisterContext>();

	/**
	 * Changed in place by next and back; AbstractNodeVisitor reads it directly for logging.
	 */
	public final JsonPath currentPath;
	private final ListenerManager listenerManager;
	private final EntityManager entityManager;
	private Node nextNode;

	private JsonPersisterContext(EntityManager entityManager, ListenerManager listenerManager) {
		this.entityManager = entityManager;
		this.listenerManager = listenerManager;
		this.currentPath = new JsonPath();
	}

	static JsonPersisterContext newContext(EntityManager entityManager, ListenerManager listenerManager) {
		JsonPersisterContext context = new JsonPersisterContext(entityManager, listenerManager);
		_THREAD_LOCAL.set(context);
		return context;
	}

	public ListenerManager getListenerManager() {
		return listenerManager;
	}
	/**
	 * Returns null on a thread where newContext has not run, or where clear has run since.
	 */
	public static JsonPersisterContext getContext() {
		return _THREAD_LOCAL.get();
	}

	public EntityManager getEntityManager() {
		return entityManager;
	}

	public String currentSimplePath() {
		return currentPath.toSimpleString();
	}

	public Node getNextNode() {
		return nextNode;
	}

	void registerNextNode(Node nextNode) {
		// A node whose context has no property gets a null label; its index still goes into the
		// path.
		String label = null;
		if (nextNode.getNodeContext().getProperty() != null) {
			label = nextNode.getNodeContext().getProperty().getName();
		}
		currentPath.next(label, nextNode.getIndex());
		// Holds one node, not a stack: after a child's deregisterNode this is null, not the parent
		// node.
		this.nextNode = nextNode;
	}

	void deregisterNode() {
		currentPath.back();
		nextNode = null;
	}

	static void clear() {
		_THREAD_LOCAL.remove();
	}

}
