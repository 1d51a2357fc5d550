/*
 * Persists a new entity described by a JSON map, handling its relationship properties around the
 * persist call. Each raw key is matched to a bean property, and only relationship properties are
 * acted on. One-to-many collections are set aside and nulled, while any other relationship child
 * is visited at once through the visitor factory. Then the back reference to the owner is set for
 * one-to-many or one-to-one contexts and the entity is persisted. Finally the set-aside
 * collections are visited and put back on the now persisted parent.
 */
package ro.go.calvaren.jsonpersister.persister.visitor;

import flexjson.BeanProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.go.calvaren.jsonpersister.bean.BeanIntrospector;
import ro.go.calvaren.jsonpersister.bean.jpa.JpaHelper;
import ro.go.calvaren.jsonpersister.bean.jpa.JpaRelationship;
import ro.go.calvaren.jsonpersister.bean.jpa.JpaRelationship.Type;
import ro.go.calvaren.jsonpersister.persister.AbstractNodeVisitor;
import ro.go.calvaren.jsonpersister.persister.node.Node;
import ro.go.calvaren.jsonpersister.persister.node.NodeContext;
import ro.go.calvaren.jsonpersister.persister.visitor.factory.NodeVisitorFactory;
import ro.go.calvaren.jsonpersister.util.StringUtils;

/**
 * 
 * Visit New Entity node.
 */
public class NewEntityNodeVisitor extends AbstractNodeVisitor {

    public static final NewEntityNodeVisitor INSTANCE = new NewEntityNodeVisitor();
    private final Logger logger = LoggerFactory
	    .getLogger(NewEntityNodeVisitor.class);

    private NewEntityNodeVisitor() {

    }

    @Override
    protected void onVisit(EntityManager entityManager, Node nodeData) {
	logger.debug("Visit new entity node for " + nodeData);
	// The raw node must be a non-null map of property name to JSON value, since its entries drive
	// the loop below.
	Map<String, Object> mapRawNode = (Map<String, Object>) nodeData
		.getRawNode();
	BeanIntrospector beanWrapper = BeanIntrospector.introspect(nodeData
		.getTypeCls());
	// Holds the one-to-many child nodes, in raw key order, until after the persist.
	List<Node> visitLaterNodes = new ArrayList<Node>();
	for (Entry<String, Object> entry : mapRawNode.entrySet()) {
	    // Keys with no matching bean property are skipped, and plain values are left as they
	    // already are on the data object.
	    BeanProperty property = beanWrapper.findProperty(entry.getKey());
	    if (property == null) {
		continue;
	    }
	    String fieldName = property.getName();
	    JpaRelationship childJpaRelationship = BeanIntrospector
		    .findJpaRelatioship(property);
	    if (childJpaRelationship != null) {
		// Setting the property to null keeps the child collection out of the persist below. The
		// children are visited and the collection put back only after the parent is persisted.
		if (childJpaRelationship.getType() == Type.ONETOMANY) {
		    // keep iteration with original collection and restore it
		    // later
		    visitLaterNodes.add(new Node(property.getPropertyType(),
			    mapRawNode.get(fieldName), BeanIntrospector
				    .invokeGetter(nodeData.getDataObj(), property),
			    null, new NodeContext(property,
				    childJpaRelationship, nodeData.getDataObj())));
		    BeanIntrospector.invokeSetter(nodeData.getDataObj(),
			    property, null);
		} else {
		    // The child gets this data object as owner, no managed object and a null index, so its
		    // visitor treats it as a single value rather than a collection item.
		    Node childNodeData = new Node(property.getPropertyType(),
			    mapRawNode.get(fieldName), BeanIntrospector
				    .invokeGetter(nodeData.getDataObj(), property),
			    null, new NodeContext(property, childJpaRelationship,
				    nodeData.getDataObj()), null);
		    // Visited before this entity is persisted, so the referenced entity is found or
		    // persisted first.
		    NodeVisitorFactory.createNodeVisitor(
			    childNodeData.getTypeCls()).visitNode(childNodeData);
		}
	    }
	}
	// in case of ONETOMANY relationship and bidirectinal proptety is not on
	// other relationship, set it by manually
	if (nodeData.getNodeContext().getJpaRelationship() != null
		&& (nodeData.getNodeContext().getJpaRelationship().getType() == Type.ONETOMANY || nodeData
			.getNodeContext().getJpaRelationship().getType() == Type.ONETOONE)) {
	    // The mappedBy name is a property on this entity pointing back at the owner, so the owner
	    // is set there directly.
	    if (StringUtils.hasText(nodeData.getNodeContext()
		    .getJpaRelationship().getMappedBy())) {
		BeanProperty setter = beanWrapper.findProperty(nodeData
			.getNodeContext().getJpaRelationship().getMappedBy());
		BeanIntrospector.invokeSetter(nodeData.getDataObj(), setter,
			nodeData.getNodeContext().getOwner());
	    } else {
		// Without mappedBy, a property carrying the opposite relationship annotation is searched
		// for by mapping name; if none is found, no back reference is set.
		BeanProperty property = beanWrapper.findAnnotatedProperty(
			nodeData.getNodeContext().getJpaRelationship().getType()
				.oppositeRelationshipClass(), nodeData
				.getNodeContext().getJpaRelationship()
				.getMappingName());
		if (property != null) {
		    BeanIntrospector.invokeSetter(nodeData.getDataObj(),
			    property, nodeData.getNodeContext().getOwner());
		}
	    }
	}
	// At this point every one-to-many property of the data object is null.
	JpaHelper.persistEntity(nodeData.getDataObj());
	logger.debug("Delayed nodes to visit: " + visitLaterNodes);
	ListIterator<Node> visitLaterNodesIterator = visitLaterNodes
		.listIterator();
	while (visitLaterNodesIterator.hasNext()) {
	    // Each deferred node's owner is the data object persisted just above.
	    Node visitLaterNodeData = visitLaterNodesIterator.next();
	    NodeVisitorFactory
		    .createNodeVisitor(visitLaterNodeData.getTypeCls())
		    .visitNode(visitLaterNodeData);
	    // Only one-to-many nodes are deferred, so this holds for each one and puts its collection
	    // back on the parent after the visit.
	    if (visitLaterNodeData.getNodeContext().getJpaRelationship()
		    .getType() == Type.ONETOMANY) {
		// replace the sub collection with already persisted collection
		// in
		// order to re-establish all jpa relationships
		BeanIntrospector.invokeSetter(nodeData.getDataObj(),
			visitLaterNodeData.getNodeContext().getProperty(),
			visitLaterNodeData.getDataObj());
	    }
	}
    }
}
