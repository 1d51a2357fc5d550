package ro.go.calvaren.jsonpersister.persister.visitor.factory;

import java.util.Collection;
import java.util.Map;

import javax.persistence.EntityManager;

import ro.go.calvaren.jsonpersister.persister.AbstractNodeVisitor;
import ro.go.calvaren.jsonpersister.persister.node.Node;
import ro.go.calvaren.jsonpersister.persister.visitor.ArrayNodeVisitor;
import ro.go.calvaren.jsonpersister.persister.visitor.MapNodeVisitor;
import ro.go.calvaren.jsonpersister.persister.visitor.ObjectNodeVisitor;

/**
 * Chooses the visitor for a node that has no managed counterpart, by the node's class.
 */
public class NodeVisitorFactory {

	/**
	 * A plain value (primitive, wrapper, String, enum, date, array and any other JDK class) holds
	 * nothing to persist.
	 */
	private static final AbstractNodeVisitor VALUE_NODE_VISITOR = new AbstractNodeVisitor() {
		@Override
		protected void onVisit(EntityManager entityManager, Node node) {
		}
	};

	public static AbstractNodeVisitor createNodeVisitor(Class<?> clazz) {
		if (Collection.class.isAssignableFrom(clazz)) {
			return ArrayNodeVisitor.INSTANCE;
		} else if (Map.class.isAssignableFrom(clazz)) {
			return MapNodeVisitor.INSTANCE;
		} else if (clazz.isPrimitive() || clazz.isEnum() || clazz.isArray() || clazz.getName().startsWith("java.")) {
			return VALUE_NODE_VISITOR;
		}
		return ObjectNodeVisitor.INSTANCE;
	}

}
