/*
 * Base for node visitors that runs one visit through the thread's JsonPersisterContext. visitNode
 * pushes the node onto the context path, runs the listener-aware dispatch, then pops it.
 * delegateVisit reruns the dispatch with another visitor on the node that is already registered.
 * Subclasses supply onVisit, which does the real work with the entity manager.
 */
package ro.go.calvaren.jsonpersister.persister;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.go.calvaren.jsonpersister.persister.node.Node;
import ro.go.calvaren.jsonpersister.persister.visitor.listener.ListenerManager;
import ro.go.calvaren.jsonpersister.persister.visitor.listener.NodeVisitorListener;

public abstract class AbstractNodeVisitor {

	private static final Logger logger = LoggerFactory.getLogger(AbstractNodeVisitor.class);

	public final void visitNode(Node node) {
		final JsonPersisterContext context = JsonPersisterContext.getContext();
		context.registerNextNode(node);
		logger.debug("About to visit node on path [" + context.currentPath + "]");
		doVisit(context);
		// Pops the segment pushed by registerNextNode so that later sibling and parent visits see
		// the right path.
		context.deregisterNode();
	}

	/**
	 * Pushes no path segment, so it must run inside an enclosing visitNode that has already
	 * registered the node.
	 */
	public static final void delegateVisit(AbstractNodeVisitor visitor) {
		final JsonPersisterContext context = JsonPersisterContext.getContext();
		logger.debug("About to revisit node on path [" + context.currentPath + "]");
		visitor.doVisit(context);
	}

	private void doVisit(JsonPersisterContext context) {
		final Node nodeData = context.getNextNode();
		ListenerManager callbacks = context.getListenerManager();

		// An excluded path skips both listener callbacks and onVisit.
		if (!callbacks.isExcluded(context.currentSimplePath())) {
			final EntityManager entityManager = context.getEntityManager();
			NodeVisitorListener nodeVisitorListener = callbacks.getNodeVisitorListener(context.currentSimplePath());
			if (nodeVisitorListener != null) {
				// A listener returning false stops onVisit, but afterVisit still runs.
				if (nodeVisitorListener.beforeVisit(entityManager, nodeData)) {
					onVisit(entityManager, nodeData);
				}
				nodeVisitorListener.afterVisit(entityManager, nodeData);
			} else {
				onVisit(entityManager, nodeData);
			}
		} else {
			logger.debug("Node excluded from visiting");
		}
	}

	protected abstract void onVisit(EntityManager entityManager, Node node);
}
