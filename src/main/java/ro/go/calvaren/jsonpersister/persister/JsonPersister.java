package ro.go.calvaren.jsonpersister.persister;

import flexjson.ClassLocator;
import flexjson.ObjectFactory;

import ro.go.calvaren.jsonpersister.persister.listener.DeserializationCallback;
import ro.go.calvaren.jsonpersister.persister.selector.ClassSelector;
import ro.go.calvaren.jsonpersister.persister.selector.PathSelector;

/**
 * Entry point for JSON persister engine.<br/>
 * An Json persister manages JSON deserialization and persisting phases.
 * <p>
 * Nodes can be selected by path with {@link #paths(String...)} or by entity
 * class with {@link #classes(Class...)}.
 * 
 * <i>For more details about persisting please refer to {@link JsonPersisterImpl}</i>.
 * 
 * @param <T> type of the deserialized root object
 */
public interface JsonPersister<T> {

	/** Sets the path selector */
	PathSelector paths(String... paths);

	/** Sets the class selector */
	ClassSelector classes(Class<?>... classes);

	/**
	 * Sets the custom class locator for a given path
	 * 
	 * @param path
	 * @param classLocator
	 */
	JsonPersister<T> use(String path, ClassLocator classLocator);

	/**
	 * Sets the custom class for a given path
	 * 
	 * @param path
	 * @param cls
	 */
	JsonPersister<T> use(String path, Class<?> cls);

	/**
	 * Sets the custom object factory for a given class
	 * 
	 * @param cls
	 * @param objectFactory
	 */
	JsonPersister<T> use(Class<?> cls, ObjectFactory objectFactory);

	/**
	 * Sets the custom object factory for a given path
	 * 
	 * @param path
	 * @param objectFactory
	 */
	JsonPersister<T> use(String path, ObjectFactory objectFactory);

	/**
	 * Sets the custom object factory for a variable of paths
	 * 
	 * @param objectFactory
	 * @param path
	 */
	JsonPersister<T> use(ObjectFactory objectFactory, String... path);

	/** Set deserialization callback */
	JsonPersister<T> on(DeserializationCallback<T> callback);

	/** Starts the process of persisting */
	public T persist(String json);

}
