/*
 * Describes where a Node sits inside its container: the property descriptor that holds it, that
 * property's JPA relationship and the owning entity. The array and map visitors hand the parent's
 * NodeContext to every item, so all items of one collection or map share it.
 */
package ro.go.calvaren.jsonpersister.persister.node;

import flexjson.BeanProperty;

import ro.go.calvaren.jsonpersister.bean.jpa.JpaRelationship;

/**
 * Holds information about the container entity of a Node.
 *
 */
public class NodeContext {
	
	private BeanProperty property; // property descriptor 
	private JpaRelationship jpaRelationship; // jpa relationship
	private Object owner; // reference to container entity
	
	public NodeContext() {}
	
	public NodeContext(BeanProperty property, JpaRelationship jpaRelationship, Object owner) {
		this.property = property;
		this.jpaRelationship = jpaRelationship;
		this.owner = owner;
	}
	
	public BeanProperty getProperty() {
		return property;
	}
	public JpaRelationship getJpaRelationship() {
		return jpaRelationship;
	}
	public Object getOwner() {
		return owner;
	}
	
	/**
	 * Prints only the property's name, not the whole descriptor.
	 */
	@Override
	public String toString() {
		return "NodeContext [property="
				+ (property != null ? property.getName() : null)
				+ ", jpaRelationship=" + jpaRelationship + ", owner=" + owner
				+ "]";
	}
}
