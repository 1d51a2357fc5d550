package ro.go.calvaren.jsonpersister.persister.visitor.listener;

import javax.persistence.EntityManager;

import ro.go.calvaren.jsonpersister.persister.node.Node;

/**
 * Listener invoked around the visit of a node on the path it is registered for.
 */
public interface NodeVisitorListener {

	/**
	 * @return true to visit the node, false to skip its visit
	 */
	boolean beforeVisit(EntityManager entityManager, Node node);

	/**
	 * Invoked after the node, whether or not its visit was skipped.
	 */
	void afterVisit(EntityManager entityManager, Node node);
}
