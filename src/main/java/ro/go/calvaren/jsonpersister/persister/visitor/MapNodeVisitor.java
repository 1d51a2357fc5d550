package ro.go.calvaren.jsonpersister.persister.visitor;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.go.calvaren.jsonpersister.persister.AbstractNodeVisitor;
import ro.go.calvaren.jsonpersister.persister.node.Node;
import ro.go.calvaren.jsonpersister.persister.visitor.factory.NodeVisitorFactory;

/**
 * Visit a map node, it walks though map entries and executes
 * {@link #visitNode(Node)} for each map value.
 */
public class MapNodeVisitor extends AbstractNodeVisitor {
    public static final MapNodeVisitor INSTANCE = new MapNodeVisitor();
    private final Logger logger = LoggerFactory.getLogger(MapNodeVisitor.class);

    private MapNodeVisitor() {

    }

    @Override
    protected void onVisit(EntityManager entityManager, Node nodeData) {
	logger.debug("Visit map node for " + nodeData);
	// A null or empty data map visits nothing.
	if (nodeData.getDataObj() != null) {
	    Map dataMap = (Map) nodeData.getDataObj();
	    Set<Entry> dataEntrySet = dataMap.entrySet();
	    if (!dataMap.isEmpty()) {
		Map<String, Object> rawNodeMap = (Map<String, Object>) nodeData
			.getRawNode();

		// Every value is treated as the first entry's runtime class, so the first value must be
		// non-null.
		Class<?> valueClass = dataEntrySet.iterator().next().getValue()
			.getClass();
		for (Entry entry : dataEntrySet) {
		    // The entry key is passed as index, so an object visitor can put a managed replacement
		    // back under the same key. The raw JSON map is keyed by the key's toString.
		    Node entryNodeData = new Node(valueClass, rawNodeMap
			    .get(entry.getKey().toString()), entry.getValue(), null,
			    nodeData.getNodeContext(), entry.getKey());
		    NodeVisitorFactory.createNodeVisitor(valueClass).visitNode(
			    entryNodeData);
		}
	    }
	}
    }
}
