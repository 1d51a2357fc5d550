/*
 * Maps a class to one of three shared visitor singletons. Collection types get the array visitor
 * and Map types get the map visitor. Every other class gets the object visitor.
 */
package ro.go.calvaren.jsonpersister.persister.visitor.factory;

import java.util.Collection;
import java.util.Map;

import ro.go.calvaren.jsonpersister.persister.AbstractNodeVisitor;
import ro.go.calvaren.jsonpersister.persister.visitor.ManagedArrayNodeVisitor;
import ro.go.calvaren.jsonpersister.persister.visitor.ManagedMapNodeVisitor;
import ro.go.calvaren.jsonpersister.persister.visitor.ManagedObjectNodeVisitor;

/**
 * Chooses the visitor for a node that has a managed counterpart, by the node's class.
 */
public class ManagedNodeVisitorFactory {

	public static AbstractNodeVisitor createNodeVisitor(Class<?> clazz) {
		// Collection is tested before Map, so a class that implements both gets the array visitor.
		if (Collection.class.isAssignableFrom(clazz)) {
			return ManagedArrayNodeVisitor.INSTANCE;
		} else if (Map.class.isAssignableFrom(clazz)) {
			return ManagedMapNodeVisitor.INSTANCE;
		}
		return ManagedObjectNodeVisitor.INSTANCE;
	}

}
