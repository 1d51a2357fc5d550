package ro.go.calvaren.jsonpersister.persister.visitor;

import flexjson.BeanProperty;

import java.util.Collection;
import java.util.Map;
import java.util.Map.Entry;

import javax.persistence.EmbeddedId;
import javax.persistence.EntityManager;
import javax.persistence.Id;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.go.calvaren.jsonpersister.bean.BeanIntrospector;
import ro.go.calvaren.jsonpersister.bean.jpa.JpaHelper;
import ro.go.calvaren.jsonpersister.bean.jpa.JpaRelationship;
import ro.go.calvaren.jsonpersister.bean.jpa.JpaRelationship.Type;
import ro.go.calvaren.jsonpersister.persister.AbstractNodeVisitor;
import ro.go.calvaren.jsonpersister.persister.JsonPersisterContext;
import ro.go.calvaren.jsonpersister.persister.node.Node;
import ro.go.calvaren.jsonpersister.persister.node.NodeContext;
import ro.go.calvaren.jsonpersister.persister.visitor.factory.ManagedNodeVisitorFactory;
import ro.go.calvaren.jsonpersister.persister.visitor.listener.EmptyManagedNodeListener;
import ro.go.calvaren.jsonpersister.util.StringUtils;

/**
 * <p>
 * Visit a managed object node, it recursively executes {@link #visitNode(Node)}
 * for each property having jpa relationship and simply copies the value if the
 * property is not participating in a jpa relationship.
 */
public class ManagedObjectNodeVisitor extends AbstractNodeVisitor {
    /**
     * Stateless singleton shared by every visit; the private constructor keeps it the only
     * instance.
     */
    public static final ManagedObjectNodeVisitor INSTANCE = new ManagedObjectNodeVisitor();
    private final Logger logger = LoggerFactory
	    .getLogger(ManagedObjectNodeVisitor.class);

    private ManagedObjectNodeVisitor() {

    }

    /**
     * Four cases: a raw node without a managed object goes the way ObjectNodeVisitor takes (found
     * by key, or persisted as new and then, when it is a to-one, set on the owner), a raw node
     * merges the data object into the managed one, a missing raw node with a managed object cuts
     * that object out of its owner, and when both are null nothing happens.
     */
    @Override
    protected void onVisit(EntityManager entityManager, Node nodeData) {
	logger.debug("Visit managed object node for " + nodeData);
	BeanIntrospector beanWrapper = BeanIntrospector.introspect(nodeData
		.getTypeCls());
	if (nodeData.getRawNode() != null && nodeData.getManagedObj() == null) {
	    delegateVisit(ObjectNodeVisitor.INSTANCE);
	    // A to-one (no index) persisted as new is set on the owner; a found one was set already
	    if (nodeData.getIndex() == null
		    && entityManager.contains(nodeData.getDataObj())) {
		BeanIntrospector.invokeSetter(nodeData.getNodeContext().getOwner(),
			nodeData.getNodeContext().getProperty(), nodeData.getDataObj());
	    }
	} else if (nodeData.getRawNode() != null) {
	    // Update managed object with properties from data object
	    Map<String, Object> mapRawNode = (Map<String, Object>) nodeData
		    .getRawNode();
	    for (Entry<String, Object> entry : mapRawNode.entrySet()) {
		BeanProperty property = beanWrapper
			.findProperty(entry.getKey());
		if (property == null) {
		    continue;
		}
		// do not allow identity setter
		if (BeanIntrospector.hasAnnotation(property, Id.class)
			|| BeanIntrospector.hasAnnotation(property, EmbeddedId.class)) {
		    continue;
		}
		JpaRelationship childJpaRelationship = BeanIntrospector
			.findJpaRelatioship(property);
		if (childJpaRelationship != null) {
		    // The context is null at the root. Otherwise a property that is the inverse of the
		    // relation just walked from the parent is skipped.
		    if (nodeData.getNodeContext() != null
			    && childJpaRelationship.isBidirectional(nodeData
				    .getNodeContext().getJpaRelationship())) {
			// already visited, do not visit inverse to avoid infinite
			// recursion
			continue;
		    }
		    // The child gets its raw JSON, data value and managed value. The managed object
		    // becomes owner, so any later removal or replacement acts on the managed graph.
		    Node childNodeData = new Node(property.getPropertyType(),
			    mapRawNode.get(property.getName()),
			    BeanIntrospector.invokeGetter(
				    nodeData.getDataObj(), property),
			    BeanIntrospector.invokeGetter(
				    nodeData.getManagedObj(), property),
			    new NodeContext(property, childJpaRelationship,
				    nodeData.getManagedObj()));
		    // The managed factory is used because a managed counterpart exists for this child.
		    ManagedNodeVisitorFactory.createNodeVisitor(
			    childNodeData.getTypeCls()).visitNode(childNodeData);
		} else {
		    // Only keys present in the raw map are copied, so properties absent from the JSON keep
		    // their managed values.
		    BeanIntrospector.copyValue(nodeData.getDataObj(),
			    nodeData.getManagedObj(), property);
		}
	    }
	} else if (nodeData.getManagedObj() != null) {
	    // Remove jpa relationship
	    logger.debug("Remove jpa relationships");
	    // The declared type of the owner's property decides how the link is cut: collection or map
	    // membership is removed, a single reference is set to null.
	    Class parentClass = nodeData.getNodeContext().getProperty()
		    .getPropertyType();
	    if (Collection.class.isAssignableFrom(parentClass)) {
		((Collection) BeanIntrospector.invokeGetter(nodeData
			.getNodeContext().getOwner(), nodeData.getNodeContext()
			.getProperty())).remove(nodeData.getManagedObj());
	    } else if (Map.class.isAssignableFrom(parentClass)) {
		((Map) BeanIntrospector.invokeGetter(nodeData.getNodeContext()
			.getOwner(), nodeData.getNodeContext().getProperty()))
			.remove(nodeData.getIndex());
	    } else {
		BeanIntrospector.invokeSetter(nodeData.getNodeContext()
			.getOwner(), nodeData.getNodeContext().getProperty(),
			null);
	    }
	    // Issue an empty node event listener
	    JsonPersisterContext context = JsonPersisterContext.getContext();
	    // A listener is looked up by the current path and may be absent.
	    EmptyManagedNodeListener emptyManagedNodeListener = context
		    .getListenerManager().getEmptyManagedNodeListener(
			    context.currentSimplePath());
	    if (emptyManagedNodeListener != null) {
		emptyManagedNodeListener.onEmptyManagedNode(
			nodeData.getTypeCls(), nodeData.getManagedObj(),
			entityManager);
	    }
	    // Remove also inverse relationship if is not optional, depending on
	    // jpa relationship type
	    if (entityManager.contains(nodeData.getManagedObj())) {
		// Remove also inverse relationship, depending on type of
		// relation
		BeanProperty property = null;

		// first try to get mapped by property
		if (StringUtils.hasText(nodeData.getNodeContext()
			.getJpaRelationship().getMappedBy())) {
		    // mappedBy names the property on this entity that points back to the owner.
		    property = beanWrapper.findProperty(nodeData.getNodeContext()
			    .getJpaRelationship().getMappedBy());
		} else {
		    // try to find property by opposite annotation
		    property = beanWrapper.findAnnotatedProperty(nodeData
			    .getNodeContext().getJpaRelationship().getType()
			    .oppositeRelationshipClass(), nodeData
			    .getNodeContext().getProperty().getName());
		}
		// If no inverse property is found, only the owner side is cut.
		if (property != null) {
		    // A non-nullable inverse of a one-to-one cannot be set to null, so the entity itself
		    // is removed instead.
		    if (nodeData.getNodeContext().getJpaRelationship().getType() == Type.ONETOONE
			    && !BeanIntrospector.isJpaNullable(property)) {
			// Just remove the entity
			JpaHelper.removeEntity(nodeData.getManagedObj());
		    } else {
			// just remove inverse relationship
			Object obj = BeanIntrospector.invokeGetter(
				nodeData.getManagedObj(), property);
			// The inverse may be a collection, a map (removed by using the owner as key) or a
			// single reference.
			if (obj instanceof Collection) {
			    ((Collection) obj).remove(nodeData.getNodeContext()
				    .getOwner());
			} else if (obj instanceof Map) {
			    ((Map) obj).remove(nodeData.getNodeContext()
				    .getOwner());
			} else {
			    BeanIntrospector.invokeSetter(
				    nodeData.getManagedObj(), property, null);
			}
		    }
		}
	    }
	}
    }
}
