/*
 * Holds the kind, property name, mappedBy value, cascade types and fetch mode of one JPA
 * association, and tests whether two such descriptions refer to each other.
 */
package ro.go.calvaren.jsonpersister.bean.jpa;

import java.lang.annotation.Annotation;
import java.util.Arrays;

import javax.persistence.CascadeType;
import javax.persistence.FetchType;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

public class JpaRelationship {

	public enum Type {
		ONETOONE, MANYTOONE, ONETOMANY, MANYTOMANY;

		/**
		 * Gives the annotation expected on the other side: many-to-one pairs with one-to-many and
		 * back, while one-to-one and many-to-many pair with themselves.
		 */
		public Class<? extends Annotation> oppositeRelationshipClass() {
			if (this == ONETOONE) {
				return OneToOne.class;
			} else if (this == MANYTOONE) {
				return OneToMany.class;
			} else if (this == ONETOMANY) {
				return ManyToOne.class;
			} else if (this == MANYTOMANY) {
				return ManyToMany.class;
			}
			return null;
		}
	};

	private Type type;
	/**
	 * Name of the bean property that carries the association annotation.
	 */
	private String mappingName;
	/**
	 * Null for many-to-one, whose annotation has no mappedBy attribute.
	 */
	private String mappedBy;
	private CascadeType[] cascade;
	private FetchType fetch;

	public JpaRelationship(Type type, String mappingName, String mappedBy, CascadeType[] cascade, FetchType fetch) {
		this.type = type;
		this.mappingName = mappingName;
		this.mappedBy = mappedBy;
		this.cascade = cascade;
		this.fetch = fetch;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getMappingName() {
		return mappingName;
	}

	public void setMappingName(String mappingName) {
		this.mappingName = mappingName;
	}

	public String getMappedBy() {
		return mappedBy;
	}

	public void setMappedBy(String mappedBy) {
		this.mappedBy = mappedBy;
	}

	public CascadeType[] getCascade() {
		return cascade;
	}

	public void setCascade(CascadeType[] cascade) {
		this.cascade = cascade;
	}

	public FetchType getFetch() {
		return fetch;
	}

	public void setFetch(FetchType fetch) {
		this.fetch = fetch;
	}

	/**
	 * True when this side's mappedBy names the other side's property, e.g. mappedBy "owner"
	 * against a relationship whose mappingName is "owner".
	 */
	public boolean isOwnedBy(JpaRelationship relationship) {
		return relationship != null && this.mappedBy != null && this.mappedBy.equals(relationship.mappingName);
	}

	/**
	 * Checks ownership both ways, so argument order does not matter.
	 */
	public boolean isBidirectional(JpaRelationship relationship) {
		return relationship != null && (isOwnedBy(relationship) || relationship.isOwnedBy(this));
	}

	@Override
	public String toString() {
		return "JpaRelationship [type=" + type + ", mappingName=" + mappingName + ", mappedBy=" + mappedBy
				+ ", cascade=" + Arrays.toString(cascade) + "]";
	}

}
