/*
 * Stores per-path and per-class callbacks for a persist run and answers lookups for them.
 * Registration methods fill maps keyed by a simple path string. The persist and remove listeners
 * can also be keyed by entity Class in the same map. Every getter goes through one shared lookup
 * that tries the path, then the class, then a settable default. Each default starts as null except
 * the phantom strategy, which throws EntityNotFoundException until it is replaced.
 */
package ro.go.calvaren.jsonpersister.persister.visitor.listener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityNotFoundException;

import ro.go.calvaren.jsonpersister.persister.node.Node;

/**
 * Holds the listeners, strategies and exclusions that the selectors register, keyed by simple path
 * or entity class, and the defaults. A lookup takes what is registered for the simple path, else
 * for the entity class, else the default, which may be null.
 */
public class ListenerManager {

	/**
	 * Default phantom strategy: a key that matches no entity ends the persist.
	 */
	private static final PhantomEntityListener ENTITY_NOT_FOUND = new PhantomEntityListener() {
		@Override
		public void onPhantomEntity(Node node, Class<?> entityClass, Object primaryKey) {
			// The message names the entity class and the key. The exception is unchecked, so it
			// leaves the visit without being declared and ends the persist.
			throw new EntityNotFoundException("No entity [" + entityClass.getName() + "] found with primary key ["
					+ primaryKey + "]");
		}
	};

	/**
	 * Membership is an exact string match, so adding a path that is already present changes
	 * nothing.
	 */
	private final Set<String> excludedPaths = new HashSet<String>();

	private final Map<String, NodeVisitorListener> nodeVisitorListeners = new HashMap<String, NodeVisitorListener>();
	private NodeVisitorListener defaultNodeVisitorListener;

	/**
	 * String paths and Class objects share this map, which is why the key type is Object. A path
	 * string never equals a Class, so the two kinds of key cannot collide.
	 */
	private final Map<Object, EntityPersistListener<?>> entityPersistListeners = new HashMap<Object, EntityPersistListener<?>>();
	private EntityPersistListener<?> defaultEntityPersistListener;

	private final Map<Object, EntityRemoveListener<?>> entityRemoveListeners = new HashMap<Object, EntityRemoveListener<?>>();
	private EntityRemoveListener<?> defaultEntityRemoveListener;

	private final Map<String, PhantomEntityListener> entityNotFoundStrategies = new HashMap<String, PhantomEntityListener>();
	private PhantomEntityListener defaultEntityNotFoundStrategy = ENTITY_NOT_FOUND;

	private final Map<String, EmptyManagedNodeListener> emptyManagedNodeListeners = new HashMap<String, EmptyManagedNodeListener>();
	private EmptyManagedNodeListener defaultEmptyManagedNodeListener;

	/**
	 * Listeners of entities are keyed by simple path or by entity class in one map; a path is
	 * looked up first.
	 */
	private static <L> L lookup(Map<?, L> listeners, String path, Class<?> entityClass, L defaultListener) {
		// The path wins. With entries under "lines" and under Line.class, a node at "lines" gets
		// the "lines" listener.
		L listener = listeners.get(path);
		// The class fallback is skipped when the caller passes no class, as the node-visitor,
		// phantom and empty-node getters do.
		if (listener == null && entityClass != null) {
			listener = listeners.get(entityClass);
		}
		// A listener registered as null counts as absent and falls through to the default.
		return listener != null ? listener : defaultListener;
	}

	public void exclude(String[] paths) {
		// Exclusions accumulate across calls; nothing here removes one.
		excludedPaths.addAll(Arrays.asList(paths));
	}

	public boolean isExcluded(String path) {
		return excludedPaths.contains(path);
	}

	public void addNodeVisitorListener(String path, NodeVisitorListener listener) {
		// A later listener for the same path replaces the earlier one.
		nodeVisitorListeners.put(path, listener);
	}

	public void setDefaultNodeVisitorListener(NodeVisitorListener listener) {
		defaultNodeVisitorListener = listener;
	}

	public NodeVisitorListener getNodeVisitorListener(String path) {
		return lookup(nodeVisitorListeners, path, null, defaultNodeVisitorListener);
	}

	public void addEntityPersistListener(String path, EntityPersistListener<?> listener) {
		entityPersistListeners.put(path, listener);
	}

	public void addEntityPersistListener(Class<?> entityClass, EntityPersistListener<?> listener) {
		// Class keys share the map with path keys, and the lookup consults them only after the
		// path misses.
		entityPersistListeners.put(entityClass, listener);
	}

	public void setDefaultEntityPersistListener(EntityPersistListener<?> listener) {
		defaultEntityPersistListener = listener;
	}

	public EntityPersistListener<?> getEntityPersistListener(String path, Class<?> entityClass) {
		return lookup(entityPersistListeners, path, entityClass, defaultEntityPersistListener);
	}

	public void addEntityRemoveListener(String path, EntityRemoveListener<?> listener) {
		entityRemoveListeners.put(path, listener);
	}

	public void addEntityRemoveListener(Class<?> entityClass, EntityRemoveListener<?> listener) {
		entityRemoveListeners.put(entityClass, listener);
	}

	public void setDefaultEntityRemoveListener(EntityRemoveListener<?> listener) {
		defaultEntityRemoveListener = listener;
	}

	public EntityRemoveListener<?> getEntityRemoveListener(String path, Class<?> entityClass) {
		return lookup(entityRemoveListeners, path, entityClass, defaultEntityRemoveListener);
	}

	public void addEntityNotFoundStrategy(String path, PhantomEntityListener strategy) {
		entityNotFoundStrategies.put(path, strategy);
	}

	public void setDefaultEntityNotFoundStrategy(PhantomEntityListener strategy) {
		// Replaces the throwing default for every path that has no strategy of its own.
		defaultEntityNotFoundStrategy = strategy;
	}

	/**
	 * @return the strategy for the path, never null: by default an EntityNotFoundException is
	 *         thrown
	 */
	public PhantomEntityListener getEntityNotFoundStrategy(String path) {
		// There is no class fallback, because phantom strategies are keyed by path only.
		return lookup(entityNotFoundStrategies, path, null, defaultEntityNotFoundStrategy);
	}

	public void addEmptyManagedNodeListener(String path, EmptyManagedNodeListener listener) {
		emptyManagedNodeListeners.put(path, listener);
	}

	public void setDefaultEmptyManagedNodeListener(EmptyManagedNodeListener listener) {
		defaultEmptyManagedNodeListener = listener;
	}

	public EmptyManagedNodeListener getEmptyManagedNodeListener(String path) {
		// Returns null when nothing is registered for the path and no default is set.
		return lookup(emptyManagedNodeListeners, path, null, defaultEmptyManagedNodeListener);
	}
}
