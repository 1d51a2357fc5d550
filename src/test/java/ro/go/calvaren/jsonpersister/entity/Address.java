/*
 * JPA test entity with a generated key and a street, holding only the non-owning end of the Order
 * one-to-one, so its table carries no join column.
 */
package ro.go.calvaren.jsonpersister.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToOne;

/**
 * Test entity on the inverse side of a one-to-one.
 */
@Entity
public class Address {

	@Id
	@GeneratedValue
	private Long id;
	private String street;
	/**
	 * Mirrors Order.address, which owns the link; setting only this side changes nothing in the
	 * database.
	 */
	@OneToOne(mappedBy = "address")
	private Order order;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}
}
