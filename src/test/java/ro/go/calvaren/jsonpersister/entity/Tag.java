/*
 * JPA test entity with a generated key, a code, a label and the owning many-to-one link to Order.
 */
package ro.go.calvaren.jsonpersister.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * Test entity kept in a map by its code, on a nullable join column.
 */
@Entity
public class Tag {

	@Id
	@GeneratedValue
	private Long id;
	/**
	 * Order.tags uses this value as the map key for the tag.
	 */
	private String code;
	private String label;
	/**
	 * Owning side of Order.tags; the join column is nullable, so a Tag can be saved with no Order
	 * and then appears in no order's map.
	 */
	@ManyToOne
	private Order order;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}
}
