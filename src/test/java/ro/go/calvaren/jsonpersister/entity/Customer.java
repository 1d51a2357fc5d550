package ro.go.calvaren.jsonpersister.entity;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;

/**
 * Test entity with an assigned key; its orders hang on a nullable join column, its addresses on a
 * join table.
 */
@Entity
public class Customer {

	@Id
	private Long id;
	private String name;
	@OneToMany(mappedBy = "customer")
	private List<Order> orders;
	@OneToMany
	private List<Address> addresses;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Order> getOrders() {
		return orders;
	}

	public void setOrders(List<Order> orders) {
		this.orders = orders;
	}

	public List<Address> getAddresses() {
		return addresses;
	}

	public void setAddresses(List<Address> addresses) {
		this.addresses = addresses;
	}
}
