/*
 * Reconciles a managed JPA map with its deserialized DTO map by key. Each DTO entry is visited
 * together with the managed value under the same key, which may be null, and managed entries whose
 * keys are missing from the DTO map are detached and removed.
 */
package ro.go.calvaren.jsonpersister.persister.visitor;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.go.calvaren.jsonpersister.bean.jpa.JpaHelper;
import ro.go.calvaren.jsonpersister.persister.AbstractNodeVisitor;
import ro.go.calvaren.jsonpersister.persister.node.Node;
import ro.go.calvaren.jsonpersister.persister.visitor.factory.ManagedNodeVisitorFactory;

public class ManagedMapNodeVisitor extends AbstractNodeVisitor {

	public static final ManagedMapNodeVisitor INSTANCE = new ManagedMapNodeVisitor();
	
	private final Logger logger = LoggerFactory.getLogger(ManagedMapNodeVisitor.class);
	
	private ManagedMapNodeVisitor() {}
	
	@Override
	protected void onVisit(EntityManager entityManager, Node nodeData) {
		logger.debug("Visit managed map node for " + nodeData);

		Map managedMap = (Map)nodeData.getManagedObj();
		Map toBeRemovedMap = new HashMap();

		Map dataMap = (Map)nodeData.getDataObj();
		if (dataMap != null) {
			Class<?> clazz = null;
			// The value class comes from the managed map when it has entries, else from the DTO
			// map; with both empty nothing is visited or removed.
			if (managedMap.isEmpty()) {
				if (!dataMap.isEmpty()) {
					clazz = dataMap.values().iterator().next().getClass();
				}
			} else {
				clazz = managedMap.values().iterator().next().getClass();
			}
			
			if (clazz != null) {
				Map<String, Object> rawNodeMap = (Map<String, Object>) nodeData.getRawNode();
				for (Map.Entry entry : (Set<Map.Entry>)dataMap.entrySet()) {
					// Raw JSON object keys are strings, so the raw value is looked up by the key's
					// toString.
					Node entryNodeData = new Node(clazz, rawNodeMap.get(entry.getKey().toString()),
												  entry.getValue(), managedMap.get(entry.getKey()),
												  nodeData.getNodeContext(), entry.getKey());
					// The factory picks the visitor for the value class; the entry key becomes the
					// node's index.
					ManagedNodeVisitorFactory.createNodeVisitor(clazz).visitNode(entryNodeData);
				}
				
				for (Map.Entry entry : (Set<Map.Entry>)managedMap.entrySet()) {
					if (!dataMap.containsKey(entry.getKey())) {
						toBeRemovedMap.put(entry.getKey(), entry.getValue());
					}
				}
			}
		} else {
			// A null DTO map removes every managed entry. Example: managed {a, b}, DTO {a, c}: a
			// is updated, c is visited with no managed value, b is removed.
			if (!managedMap.isEmpty()) {
				toBeRemovedMap = new HashMap(managedMap);
			}		
		}

		if (!toBeRemovedMap.isEmpty()) {
			JpaHelper.removeContainerRelationship(toBeRemovedMap.values(), nodeData); // remove relationship
			Set<Map.Entry> entrySet = toBeRemovedMap.entrySet();
			for (Map.Entry entry : entrySet) {
				managedMap.remove(entry.getKey());
			}
		}

	}
}
