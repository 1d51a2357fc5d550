package ro.go.calvaren.jsonpersister.bean.jpa;

import flexjson.BeanProperty;

import java.util.Collection;
import java.util.Map;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.go.calvaren.jsonpersister.bean.BeanIntrospector;
import ro.go.calvaren.jsonpersister.persister.JsonPersisterContext;
import ro.go.calvaren.jsonpersister.persister.node.Node;
import ro.go.calvaren.jsonpersister.persister.visitor.listener.EntityPersistListener;
import ro.go.calvaren.jsonpersister.persister.visitor.listener.EntityRemoveListener;
import ro.go.calvaren.jsonpersister.persister.visitor.listener.ListenerManager;
import ro.go.calvaren.jsonpersister.util.StringUtils;

public class JpaHelper {

	private static final Logger logger = LoggerFactory.getLogger(JpaHelper.class);

	/**
	 * Persist an entity, unless a persist listener cancels it.
	 * 
	 * @param entity
	 *            to persist
	 */
	@SuppressWarnings("unchecked")
	public static void persistEntity(Object entity) {
		JsonPersisterContext context = JsonPersisterContext.getContext();
		logger.debug("Persist entity on path [" + context.currentPath + "]");

		// apply beforePersist listener callback
		ListenerManager listeners = context.getListenerManager();
		// The listener is chosen by the current simple path and the entity's runtime class. A
		// false return from beforePersist skips the persist.
		EntityPersistListener entityPersistListener = listeners.getEntityPersistListener(context.currentSimplePath(),
				entity.getClass());
		EntityManager entityManager = context.getEntityManager();
		if (entityPersistListener == null || entityPersistListener.beforePersist(entity, entityManager)) {
			entityManager.persist(entity);
		} else {
			logger.debug("Persisting entity on path [" + context.currentPath + "] has been cancelled.");
		}
	}

	/**
	 * Remove the given entity
	 * 
	 * @param entity
	 *            to remove
	 */
	@SuppressWarnings("unchecked")
	public static void removeEntity(Object entity) {
		JsonPersisterContext context = JsonPersisterContext.getContext();
		logger.debug("Remove entity on path [" + context.currentPath + "]");

		ListenerManager callbacks = context.getListenerManager();
		EntityRemoveListener entityRemoveListener = callbacks.getEntityRemoveListener(context.currentSimplePath(),
				entity.getClass());
		EntityManager entityManager = context.getEntityManager();

		// A false return from beforeRemove leaves the entity in place.
		if (entityRemoveListener == null || entityRemoveListener.beforeRemove(entity, entityManager)) {
			entityManager.remove(entity);
		} else {
			logger.debug("Removing entity on path [" + context.currentPath + "] has been cancelled.");
		}
	}

	/**
	 * One listener, looked up by the given class rather than by each element, is applied to every
	 * entity.
	 */
	@SuppressWarnings("unchecked")
	public static void removeAllEntities(Collection entities, Class<?> clazz) {
		JsonPersisterContext context = JsonPersisterContext.getContext();
		logger.debug("Remove all entities on path [" + context.currentPath + "]");
		ListenerManager callbacks = context.getListenerManager();
		EntityRemoveListener entityRemoveListener = callbacks
				.getEntityRemoveListener(context.currentSimplePath(), clazz);
		removeEntities(entityRemoveListener, context.getEntityManager(), entities);
	}

	@SuppressWarnings({ "unused", "unchecked" })
	public static void removeEntities(EntityRemoveListener entityRemoveListener, EntityManager entityManager,
			Collection entities) {
		for (Object entity : entities) {
			// Vetoed entities are skipped quietly; the rest are still removed.
			if (entityRemoveListener == null || entityRemoveListener.beforeRemove(entity, entityManager)) {
				entityManager.remove(entity);
			}
		}
	}

	/**
	 * Remove the relational link with the given objects. A field referring a
	 * nullable FK will be set to null and an entry from a collection or map
	 * field will be removed. If a one-to-many association is not nullable the
	 * objects themselves will be removed.
	 * 
	 * @param toBeRemoved
	 * @param nodeData
	 */
	public static void removeContainerRelationship(Collection toBeRemoved, Node nodeData) {
		// The collection must not be empty; the first element's class is taken as the class of all
		// elements.
		@SuppressWarnings("rawtypes")
		Class<?> clazz = toBeRemoved.iterator().next().getClass();
		BeanIntrospector beanWrapper = BeanIntrospector.introspect(clazz);
		BeanProperty property;
		// The owned side names its back-reference directly. Otherwise the back-reference is the
		// opposite annotation whose mappedBy is this node's property, e.g. a OneToMany node looks
		// for a ManyToOne.
		if (StringUtils.hasText(nodeData.getNodeContext().getJpaRelationship().getMappedBy())) {
			property = beanWrapper.findProperty(nodeData.getNodeContext().getJpaRelationship().getMappedBy());
		} else {
			property = beanWrapper.findAnnotatedProperty(nodeData.getNodeContext().getJpaRelationship().getType()
					.oppositeRelationshipClass(), nodeData.getNodeContext().getProperty().getName());
		}
		// Without a back-reference, e.g. a one-to-many with no mappedBy, only the owner side is cut,
		// by the caller.
		if (property == null) {
			return;
		}
		// a not nullable relationship cannot be set to null,
		// so just remove the entities
		if (nodeData.getNodeContext().getJpaRelationship().getType() == JpaRelationship.Type.ONETOMANY
				&& !BeanIntrospector.isJpaNullable(property)) {
			// Nulling a non-nullable foreign key would break the constraint, so the child rows
			// themselves are deleted.
			removeAllEntities(toBeRemoved, clazz);
		} else {
			for (Object removed : toBeRemoved) {
				Object obj = BeanIntrospector.invokeGetter(removed, property);
				// The owner is removed as an element from a collection, or as a key from a map.
				if (obj instanceof Collection) {
					((Collection<?>) obj).remove(nodeData.getNodeContext().getOwner());
				} else if (obj instanceof Map) {
					((Map<?, ?>) obj).remove(nodeData.getNodeContext().getOwner());
				} else {
					// perform a general disassociate
					BeanIntrospector.invokeSetter(removed, property, null);
				}
			}
		}
	}

}
