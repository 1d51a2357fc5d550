/*
 * Reconciles a managed JPA collection with its deserialized DTO collection. DTO items are matched
 * to managed items by primary key: matches are visited as managed objects, the rest as new
 * entities, and managed items left unmatched are detached from their container and dropped from
 * the collection.
 */
package ro.go.calvaren.jsonpersister.persister.visitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.go.calvaren.jsonpersister.bean.BeanIntrospector;
import ro.go.calvaren.jsonpersister.bean.jpa.ByPrimaryKeyComparator;
import ro.go.calvaren.jsonpersister.bean.jpa.JpaHelper;
import ro.go.calvaren.jsonpersister.bean.jpa.keyfinder.PrimaryKeyFinder;
import ro.go.calvaren.jsonpersister.bean.jpa.keyfinder.factory.PrimaryKeyFinderFactory;
import ro.go.calvaren.jsonpersister.persister.AbstractNodeVisitor;
import ro.go.calvaren.jsonpersister.persister.node.Node;
import ro.go.calvaren.jsonpersister.util.CollectionUtils;

public class ManagedArrayNodeVisitor extends AbstractNodeVisitor {
	
	public static final ManagedArrayNodeVisitor INSTANCE = new ManagedArrayNodeVisitor();
	
	private final Logger logger = LoggerFactory.getLogger(ManagedArrayNodeVisitor.class);
	
	private ManagedArrayNodeVisitor() {}
	
	@Override
	protected void onVisit(EntityManager entityManager, Node nodeData) {
		logger.debug("Visit managed array node for " + nodeData);
		
		Collection<?> managedCollection = (Collection<?>)nodeData.getManagedObj();
		// Working copy of the managed items; each match is taken out, so what remains at the end
		// has no DTO counterpart. A null or empty DTO collection leaves all of them to be removed.
		List toBeRemoved = new ArrayList(managedCollection);

		Collection<?> dtoCollection = (Collection<?>)nodeData.getDataObj();
		if (dtoCollection != null && !dtoCollection.isEmpty()) {
			Class<?> clazz = dtoCollection.iterator().next().getClass();
			ArrayList<Object> arrayRawNode = (ArrayList<Object>) nodeData.getRawNode();

			// match DTO items against managed items by primary key
			PrimaryKeyFinder primaryKeyFinder = PrimaryKeyFinderFactory
					.createFinder(clazz);
			// Compares by the primary key that the finder locates for the first item's class.
			Comparator<Object> pkComparator = new ByPrimaryKeyComparator(
					BeanIntrospector.introspect(clazz), primaryKeyFinder);

			int index = 0;
			Iterator<?> itr = dtoCollection.iterator();
			while (itr.hasNext()) {
				Object childData = itr.next();
				if (childData != null) {
					// Searching the shrinking list lets each managed item match at most one DTO
					// item.
					Object managedItem = toBeRemoved.isEmpty() ? null :
											CollectionUtils.search(toBeRemoved, childData, pkComparator);
					
					Node childNodeData = new Node(clazz, arrayRawNode.get(index),
												  childData, managedItem, nodeData.getNodeContext(), index);
					
					if (managedItem != null) {
						ManagedObjectNodeVisitor.INSTANCE.visitNode(childNodeData);
						toBeRemoved.remove(managedItem);
					} else {
						NewEntityNodeVisitor.INSTANCE.visitNode(childNodeData);						
					}
				}									
				// Counts null items too, keeping the index aligned with the raw JSON array.
				index++;
			}
		}

		if (!toBeRemoved.isEmpty()) {
			// Clears the owner relationship of the leftovers, then drops them. Example: managed
			// ids {1,2,3}, DTO ids {2,4}: 2 is merged, 4 is new, 1 and 3 are removed.
			JpaHelper.removeContainerRelationship(toBeRemoved, nodeData);
			managedCollection.removeAll(toBeRemoved);
		}
	}
	
}
