/*
 * JPA test entity with a generated key and a product name, owning a many-to-one link to Order.
 */
package ro.go.calvaren.jsonpersister.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * Test entity on a non-nullable join column.
 */
@Entity
public class Line {

	@Id
	@GeneratedValue
	private Long id;
	private String product;
	/**
	 * With nullable = false the join column is NOT NULL, so every Line needs its Order set, and
	 * that Order needs a key, before the Line is inserted; Order.lines mirrors this side.
	 */
	@ManyToOne
	@JoinColumn(nullable = false)
	private Order order;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}
}
