package ro.go.calvaren.jsonpersister.flexjson;

import flexjson.ClassLocator;
import flexjson.ObjectBinder;
import flexjson.ObjectFactory;
import flexjson.Path;
import flexjson.factories.ClassLocatorObjectFactory;
import flexjson.locators.StaticClassLocator;

import java.util.HashMap;
import java.util.Map;

/**
 * Deserializer that binds a JSON value already tokenized by {@link flexjson.JSONTokener}, so the
 * caller keeps the token tree beside the bound object. The factories registered through the use
 * methods are handed to a new {@link ObjectBinder} for every bind.
 * 
 * @param <T> type of the deserialized root object
 * @see flexjson.JSONDeserializer
 */
public class JSONDeserializer<T> {

	private final Map<Class<?>, ObjectFactory> typeFactories = new HashMap<Class<?>, ObjectFactory>();
	private final Map<Path, ObjectFactory> pathFactories = new HashMap<Path, ObjectFactory>();

	/**
	 * Binds the given token, e.g. the result of {@link flexjson.JSONTokener#nextValue()}.
	 * 
	 * @param token
	 *            a map, a list or a plain value
	 * @return the bound object
	 */
	@SuppressWarnings("unchecked")
	public T deserializeToken(Object token) {
		ObjectBinder binder = new ObjectBinder();
		for (Map.Entry<Class<?>, ObjectFactory> entry : typeFactories.entrySet()) {
			binder.use(entry.getKey(), entry.getValue());
		}
		for (Map.Entry<Path, ObjectFactory> entry : pathFactories.entrySet()) {
			binder.use(entry.getKey(), entry.getValue());
		}
		return (T) binder.bind(token);
	}

	public JSONDeserializer<T> use(String path, ClassLocator locator) {
		return use(path, new ClassLocatorObjectFactory(locator));
	}

	public JSONDeserializer<T> use(String path, Class<?> clazz) {
		return use(path, new StaticClassLocator(clazz));
	}

	public JSONDeserializer<T> use(Class<?> clazz, ObjectFactory factory) {
		typeFactories.put(clazz, factory);
		return this;
	}

	public JSONDeserializer<T> use(String path, ObjectFactory factory) {
		pathFactories.put(Path.parse(path), factory);
		return this;
	}

	public JSONDeserializer<T> use(ObjectFactory factory, String... paths) {
		for (String path : paths) {
			use(path, factory);
		}
		return this;
	}

}
