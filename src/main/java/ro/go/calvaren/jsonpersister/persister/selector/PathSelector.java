package ro.go.calvaren.jsonpersister.persister.selector;

import ro.go.calvaren.jsonpersister.persister.visitor.listener.EmptyManagedNodeListener;
import ro.go.calvaren.jsonpersister.persister.visitor.listener.EntityPersistListener;
import ro.go.calvaren.jsonpersister.persister.visitor.listener.EntityRemoveListener;
import ro.go.calvaren.jsonpersister.persister.visitor.listener.NodeVisitorListener;
import ro.go.calvaren.jsonpersister.persister.visitor.listener.PhantomEntityListener;

/**
 * Binds listeners and strategies to the JSON paths chosen when this selector was built. Every
 * method except exclude returns the same selector for chaining. exclude returns nothing, so it
 * must come last in a chain. A call with no paths selected makes the registration a default rather
 * than a per-path binding.
 */
public interface PathSelector {
	/**
	 * When a managed node becomes empty call {@link javax.persistence.EntityManager#remove(Object)} 
	 * on it. This is a shorthand for 
	 * {@link #on(ro.go.calvaren.jsonpersister.persister.visitor.listener.EmptyManagedNodeListener) on(RemoveIfEmptyStrategy.INSTANCE)}
	 * 
	 * @return a selector for subsequent registrations
	 */
	PathSelector removeEmpty();

	/**
	 * Prune DTOs graph path matching the path selector.
	 */
	void exclude();

	/**
	 * If an entity with an ID which don't match persisted entity should be persisted
	 * then the JPA will throw an {@link javax.persistence.EntityNotFoundException} => try to persist
	 * the entity. This is a shorthand for 
	 * {@link #on(ro.go.calvaren.jsonpersister.persister.visitor.listener.PhantomEntityListener) on(PersistPhantomEntityStrategy.INSTANCE)}
	 * .
	 * 
	 * @return a selector for subsequent registrations
	 */
	PathSelector persistPhantom();
	
	/**
	 * Register a callback to be used. Specified callback will be invoked 
	 * when a DTO node is visited and {@link ro.go.calvaren.jsonpersister.persister.AbstractNodeVisitor} is about
	 * to handle it.
	 * 
	 * @param callback
	 * @return itself allowing to build listener chain
	 */
	PathSelector on(NodeVisitorListener callback);
	
	/**
	 * Register a callback to be used. Specified callback will be invoked 
	 * after new entity was persisted.
	 * 
	 * @param callback
	 * @return itself allowing to build listener chain
	 */
	PathSelector on(EntityPersistListener callback);
	
	/**
	 * Register a callback to be used. Specified callback will be invoked 
	 * when an entity is removed.
	 * 
	 * @param callback
	 * @return itself allowing to build listener chain
	 */
	PathSelector on(EntityRemoveListener callback);
	
	/**
	 * Register a callback to be used. Specified callback will be invoked 
	 * when the EntityManager can't find an entity with given ID during merge. A possible
	 * callback is {@link ro.go.calvaren.jsonpersister.persister.visitor.listener.strategy.PersistPhantomEntityStrategy}.
	 * 
	 * @param callback
	 * @return itself allowing to build listener chain
	 */
	PathSelector on(PhantomEntityListener callback);
	
	/**
	 * Register a callback to be used. Specified callback will be invoked 
	 * when the an managed object contained within collection or map has 
	 * to be removed.
	 *   
	 * @param callback
	 * @return itself allowing to build listener chain
	 */
	PathSelector on(EmptyManagedNodeListener callback);
}
