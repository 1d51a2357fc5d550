package ro.go.calvaren.jsonpersister.persister.visitor;

import flexjson.BeanProperty;

import java.util.Collection;
import java.util.Map;
import java.util.Map.Entry;

import javax.persistence.Entity;
import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.go.calvaren.jsonpersister.bean.BeanIntrospector;
import ro.go.calvaren.jsonpersister.bean.jpa.JpaRelationship;
import ro.go.calvaren.jsonpersister.bean.jpa.keyfinder.PrimaryKeyFinder;
import ro.go.calvaren.jsonpersister.bean.jpa.keyfinder.factory.PrimaryKeyFinderFactory;
import ro.go.calvaren.jsonpersister.persister.AbstractNodeVisitor;
import ro.go.calvaren.jsonpersister.persister.JsonPersisterContext;
import ro.go.calvaren.jsonpersister.persister.node.Node;
import ro.go.calvaren.jsonpersister.persister.node.NodeContext;
import ro.go.calvaren.jsonpersister.persister.visitor.factory.ManagedNodeVisitorFactory;
import ro.go.calvaren.jsonpersister.persister.visitor.factory.NodeVisitorFactory;

/**
 * 
 * Visit an object node
 */
public class ObjectNodeVisitor extends AbstractNodeVisitor {
    public static final ObjectNodeVisitor INSTANCE = new ObjectNodeVisitor();
    private final Logger logger = LoggerFactory
	    .getLogger(ObjectNodeVisitor.class);

    private ObjectNodeVisitor() {

    }

    /**
     * A null raw node visits nothing.
     */
    @Override
    protected void onVisit(EntityManager entityManager, Node nodeData) {

	logger.debug("Visit object node for " + nodeData);
	Map<String, Object> mapRawNode = (Map<String, Object>) nodeData
		.getRawNode();
	if (mapRawNode != null) {
	    BeanIntrospector beanWrapper = BeanIntrospector
		    .introspect(nodeData.getTypeCls());
	    // Entities are resolved against the database by primary key; other objects only have their
	    // present properties visited.
	    if (nodeData.getTypeCls().isAnnotationPresent(Entity.class)) {
		// entity node
		// find primary key property
		PrimaryKeyFinder primaryKeyFinder = PrimaryKeyFinderFactory
			.createFinder(nodeData.getTypeCls());
		Object primaryKey = primaryKeyFinder.findPrimaryKey(
			beanWrapper, nodeData.getDataObj());
		if (primaryKey != null) {
		    // A non-null result means the row exists and the JSON updates it.
		    Object managedObj = entityManager.find(
			    nodeData.getTypeCls(), primaryKey);
		    // check if managed object already exists
		    if (managedObj != null) {
			// entity already exists
			// visit entity node
			nodeData.setManagedObj(managedObj);
			for (Entry<String, Object> entry : mapRawNode
				.entrySet()) {
			    BeanProperty property = beanWrapper
				    .findProperty(entry.getKey());
			    if (property == null) {
				continue;
			    }
			    JpaRelationship childJpaRelationship = BeanIntrospector
				    .findJpaRelatioship(property);
			    if (childJpaRelationship != null) {
				if (childJpaRelationship
					.isBidirectional(nodeData
						.getNodeContext()
						.getJpaRelationship())) {
				    // already visited, do not visit inverse to
				    // avoid infinite recursion
				    continue;
				}
				// Children are visited with the managed object as owner, so changes land on the
				// managed graph.
				Node childNodeData = new Node(
					property.getPropertyType(),
					mapRawNode.get(property.getName()),
					BeanIntrospector.invokeGetter(
						nodeData.getDataObj(),
						property),
					BeanIntrospector.invokeGetter(
						managedObj, property),
					new NodeContext(property,
						childJpaRelationship, managedObj));
				ManagedNodeVisitorFactory.createNodeVisitor(
					childNodeData.getTypeCls()).visitNode(
					childNodeData);
			    } else {
				BeanIntrospector.copyValue(
					nodeData.getDataObj(), managedObj,
					property);
			    }
			}
			// The data object is replaced by the managed instance in its owner, so the parent
			// refers to the managed entity. For a List, add appends, so the managed object ends up
			// last, not in the data object's place. An item (one with an index) of a bean owner is
			// left as is, since the owner's property holds the container, not the item.
			if (nodeData.getNodeContext().getOwner() != null) {
			    if (Collection.class.isAssignableFrom(nodeData
				    .getNodeContext().getOwner().getClass())) {
				Collection dataCollection = (Collection) nodeData
					.getNodeContext().getOwner();
				dataCollection.remove(nodeData.getDataObj());
				dataCollection.add(managedObj);
			    } else if (Map.class.isAssignableFrom(nodeData
				    .getNodeContext().getOwner().getClass())) {
				Map dataMap = (Map) nodeData.getNodeContext()
					.getOwner();
				// The index is the map key set by the map visitor.
				dataMap.put(nodeData.getIndex(), managedObj);

			    } else if (nodeData.getIndex() == null) {
				BeanIntrospector.invokeSetter(nodeData
					.getNodeContext().getOwner(), nodeData
					.getNodeContext().getProperty(),
					managedObj);
			    }
			}
		    } else {
			// phantom entity
			logger.debug("Phantom entity found, now apply strategy");
			JsonPersisterContext context = JsonPersisterContext
				.getContext();
			// A key was given but no row exists; the strategy registered for the current path
			// decides what to do.
			context.getListenerManager().getEntityNotFoundStrategy(
				context.currentSimplePath()).onPhantomEntity(
				nodeData, nodeData.getTypeCls(), primaryKey);
		    }
		} else {
		    // primary key was not found, considered it new entity
		    delegateVisit(NewEntityNodeVisitor.INSTANCE);
		}
	    } else {
		// Iterates over bean properties, not raw keys, so unknown JSON keys are ignored. Children
		// have this object as owner and no managed object.
		for (BeanProperty property : beanWrapper.getProperties()
			.values()) {
		    String fieldName = property.getName();
		    if (mapRawNode.containsKey(fieldName)) {
			Node childNodeData = new Node(property.getPropertyType(),
				mapRawNode.get(fieldName),
				BeanIntrospector.invokeGetter(
					nodeData.getDataObj(), property), null,
				new NodeContext(property, BeanIntrospector
					.findJpaRelatioship(property), nodeData
					.getDataObj()), null);
			NodeVisitorFactory.createNodeVisitor(
				childNodeData.getTypeCls()).visitNode(
				childNodeData);
		    }
		}

	    }
	}
    }
}
