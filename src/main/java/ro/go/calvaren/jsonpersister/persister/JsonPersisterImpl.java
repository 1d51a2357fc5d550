/*
 * Parses a JSON string and deserializes it with flexjson. Unless a callback vetoes, it then walks
 * the resulting object tree with node visitors to persist it through the JPA entity manager.
 * Configuration calls change this instance before persist: the use overloads forward to one
 * deserializer, and selectors register listeners into one ListenerManager that visitors later read
 * through the thread context. Each run opens a new thread context, then clears it and the
 * introspection cache at the end.
 */
package ro.go.calvaren.jsonpersister.persister;

import flexjson.ClassLocator;
import flexjson.JSONException;
import flexjson.JSONTokener;
import flexjson.ObjectFactory;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EntityNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.go.calvaren.jsonpersister.bean.BeanIntrospector;
import ro.go.calvaren.jsonpersister.exception.JsonPersisterException;
import ro.go.calvaren.jsonpersister.flexjson.JSONDeserializer;
import ro.go.calvaren.jsonpersister.persister.listener.DeserializationCallback;
import ro.go.calvaren.jsonpersister.persister.node.Node;
import ro.go.calvaren.jsonpersister.persister.node.NodeContext;
import ro.go.calvaren.jsonpersister.persister.selector.ClassSelector;
import ro.go.calvaren.jsonpersister.persister.selector.PathSelector;
import ro.go.calvaren.jsonpersister.persister.selector.impl.ClassSelectorImpl;
import ro.go.calvaren.jsonpersister.persister.selector.impl.PathSelectorImpl;
import ro.go.calvaren.jsonpersister.persister.visitor.factory.NodeVisitorFactory;
import ro.go.calvaren.jsonpersister.persister.visitor.listener.ListenerManager;
import ro.go.calvaren.jsonpersister.util.AssertUtils;

/**
 * Implementation for {@link JsonPersister}. The JSON is deserialized first,
 * then the root {@link Node} is visited to persist the data.
 * 
 * @param <T> type of the deserialized root object
 */
public class JsonPersisterImpl<T> implements JsonPersister<T> {

	private final Logger logger = LoggerFactory.getLogger(JsonPersisterImpl.class);

	private EntityManager entityManager;
	/**
	 * Shared by every selector created from this instance and handed to each run's context.
	 */
	private final ListenerManager listenerManager;
	private JSONDeserializer<T> deserializer;
	private DeserializationCallback<T> deserializationCallback;

	public JsonPersisterImpl(EntityManager entityManager) {
		AssertUtils.notNull(entityManager, "entityManager cannot be null");
		this.entityManager = entityManager;
		this.listenerManager = new ListenerManager();
		// Every use overload configures this one instance, so settings build up across calls.
		this.deserializer = new JSONDeserializer<>();
	}

	@Override
	public PathSelector paths(String... paths) {
		return new PathSelectorImpl(paths, listenerManager);
	}

	@Override
	public ClassSelector classes(Class<?>... classes) {
		// Empty varargs are handed to AssertUtils.notEmpty. Otherwise every class must carry
		// @Entity; for example, classes(String.class) throws IllegalArgumentException.
		if (classes.length == 0) {
			AssertUtils.notEmpty(classes, "classes cannot be empty");
		} else {
			for (Class<?> clazz : classes) {
				if (!clazz.isAnnotationPresent(Entity.class)) {
					throw new IllegalArgumentException("Not an entity class [" + clazz.getName() + "]");
				}
			}
		}
		return new ClassSelectorImpl(classes, listenerManager);
	}

	@Override
	public JsonPersister<T> use(String path, ClassLocator classLocator) {
		this.deserializer.use(path, classLocator);
		return this;
	}

	@Override
	public JsonPersister<T> use(String path, Class<?> cls) {
		this.deserializer.use(path, cls);
		return this;
	}

	@Override
	public JsonPersister<T> use(Class<?> cls, ObjectFactory objectFactory) {
		this.deserializer.use(cls, objectFactory);
		return this;
	}

	@Override
	public JsonPersister<T> use(String path, ObjectFactory objectFactory) {
		this.deserializer.use(path, objectFactory);
		return this;
	}

	@Override
	public JsonPersister<T> use(ObjectFactory objectFactory, String... path) {
		this.deserializer.use(objectFactory, path);
		return this;
	}

	@Override
	public JsonPersister<T> on(DeserializationCallback<T> callback) {
		AssertUtils.notNull(callback, "callback cannot be null");
		// Only one callback is kept; a later call replaces the earlier one.
		this.deserializationCallback = callback;
		return this;
	}

	/** {@inheritDoc} */
	@Override
	public T persist(String json) {
		logger.info("Prepare for persisting JSON");
		try {
			// The token tree is parsed once and used twice: to deserialize, and as the raw data of
			// the root node that visitors walk.
			Object token = new JSONTokener(json).nextValue();
			T obj = deserializer.deserializeToken(token);
			logger.info("JSON deserialized, now call deserialization callback");
			boolean canProceed = true;
			if (deserializationCallback != null) {
				// Returning false skips persisting, and the deserialized object is returned
				// unpersisted.
				canProceed = deserializationCallback.afterDeserialization(obj);
			}
			if (canProceed) {
				logger.info("Start persisting JSON");
				return visitRootNode(token, obj);
			} else {
				logger.info("JSON persisting stopped by deserialization callback");
			}
			// Reached only when the callback returned false.
			return obj;
		} catch (JSONException | EntityNotFoundException e) {
			// rethrown unwrapped
			throw e;
		} catch (Exception e) {
			// Any other failure, including ones thrown by visitors, is wrapped here; JSONException
			// and EntityNotFoundException reach the caller unwrapped.
			throw new JsonPersisterException(e);
		}
	}

	private T visitRootNode(Object rootNode, Object dto) {
		// Must come before any visit, since visitNode reads the context from the ThreadLocal.
		JsonPersisterContext.newContext(entityManager, listenerManager);
		try {
			// The root node is typed by the runtime class of the deserialized object and wraps
			// both the raw token and that object.
			Node nodeData = new Node(dto.getClass(), rootNode, dto, null, new NodeContext());
			NodeVisitorFactory.createNodeVisitor(nodeData.getTypeCls()).visitNode(nodeData);
			logger.info("JSON persisted");
			// Prefers the managed object the visit set on the root node, and falls back to the
			// deserialized object when none was set.
			if (nodeData.getManagedObj() != null) {
				return (T) nodeData.getManagedObj();
			} else {
				return (T) nodeData.getDataObj();
			}
		} finally {
			// Runs even when a visit throws, so neither the context nor cached introspection
			// carries over into the thread's next run.
			JsonPersisterContext.clear();
			// clear the introspection cache
			BeanIntrospector.clearCache();
		}
	}

}
