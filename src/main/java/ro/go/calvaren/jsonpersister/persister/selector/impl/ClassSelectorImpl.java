/*
 * Registers entity persist and remove listeners for a set of entity classes in a ListenerManager,
 * returning itself so calls can be chained.
 */
package ro.go.calvaren.jsonpersister.persister.selector.impl;

import ro.go.calvaren.jsonpersister.persister.selector.ClassSelector;
import ro.go.calvaren.jsonpersister.persister.visitor.listener.EntityPersistListener;
import ro.go.calvaren.jsonpersister.persister.visitor.listener.EntityRemoveListener;
import ro.go.calvaren.jsonpersister.persister.visitor.listener.ListenerManager;

public class ClassSelectorImpl implements ClassSelector {
	
	private Class<?>[] classes;
	private ListenerManager listenerManager;
	
	public ClassSelectorImpl(Class<?>[] classes, ListenerManager listenerManager) {
		this.classes = classes;
		this.listenerManager = listenerManager;
	}
	
	@Override
	public ClassSelector on(EntityPersistListener listener) {
		// An empty class array selects no class, so the listener becomes the default instead of
		// being bound to a class.
		if (classes.length == 0) {
			listenerManager.setDefaultEntityPersistListener(listener);
		} else {
			// Each selected class is registered with the same listener instance.
			for (Class<?> clazz : classes) {
				listenerManager.addEntityPersistListener(clazz, listener);
			}			
		}
		return this;
	}

	@Override
	public ClassSelector on(EntityRemoveListener listener) {
		if (classes.length == 0) {
			listenerManager.setDefaultEntityRemoveListener(listener);
		} else {
			for (Class<?> clazz : classes) {
				listenerManager.addEntityRemoveListener(clazz, listener);
			}			
		}
		return this;
	}
}
