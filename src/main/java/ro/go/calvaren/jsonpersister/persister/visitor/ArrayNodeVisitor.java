/*
 * Visits each item of a deserialized DTO collection that has no managed counterpart, pairing it
 * with the raw JSON element at the same position and dispatching it to the visitor the factory
 * picks for its type.
 */
package ro.go.calvaren.jsonpersister.persister.visitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.go.calvaren.jsonpersister.persister.AbstractNodeVisitor;
import ro.go.calvaren.jsonpersister.persister.node.Node;
import ro.go.calvaren.jsonpersister.persister.visitor.factory.NodeVisitorFactory;

public class ArrayNodeVisitor extends AbstractNodeVisitor {
	
	/**
	 * Holds no state of its own; the private constructor leaves this the only instance.
	 */
	public static final ArrayNodeVisitor INSTANCE = new ArrayNodeVisitor();
	
	private final Logger logger = LoggerFactory.getLogger(ArrayNodeVisitor.class);
	
	private ArrayNodeVisitor() {}
	
	@Override
	protected void onVisit(EntityManager entityManager, Node nodeData) {
		logger.debug("Visit array node for " + nodeData);

		Collection<?> dtoCollection = (Collection<?>)nodeData.getDataObj();
		if (dtoCollection != null) {
			if (!dtoCollection.isEmpty()) {
				ArrayList<Object> rawNodeArray = (ArrayList<Object>) nodeData.getRawNode();
				
				// The first item's class is used for every item.
				Class<?> typeCls = dtoCollection.iterator().next().getClass();

				int index = 0;
				Iterator<?> itr = dtoCollection.iterator();
				while (itr.hasNext()) {
					// No managed object yet; the index is the item's position, which also selects
					// its raw element, and the parent's context is shared.
					Node itemNodeData = new Node(typeCls, rawNodeArray.get(index), itr.next(), null, 
													nodeData.getNodeContext(), index);
					NodeVisitorFactory.createNodeVisitor(typeCls).visitNode(itemNodeData);
					index++;
				}
			} else {
				logger.debug("Empty collection node, nothing to visit");
			}
		} else {
			logger.debug("Null node");
		}
	}
}
