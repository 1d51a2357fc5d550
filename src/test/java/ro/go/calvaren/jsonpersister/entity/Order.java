/*
 * JPA test entity mapped to the table orders, since ORDER is a reserved SQL word. Besides its
 * generated key and two text fields, it has one relationship of each kind: a many-to-one to
 * Customer, a one-to-many to Line, an owning one-to-one to Address and a map of Tag.
 */
package ro.go.calvaren.jsonpersister.entity;

import java.util.List;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.MapKey;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * Test entity holding every kind of relationship.
 */
@Entity
@Table(name = "orders")
public class Order {

	@Id
	@GeneratedValue
	private Long id;
	private String title;
	private String note;
	/**
	 * Owning side of Customer.orders; the join column stays nullable, so an Order may have no
	 * Customer.
	 */
	@ManyToOne
	private Customer customer;
	@OneToMany(mappedBy = "order")
	private List<Line> lines;
	/**
	 * Owning side: the Address join column lives in the orders table.
	 */
	@OneToOne
	private Address address;
	/**
	 * Map keys are read from each Tag's code attribute; Tag.order owns the link.
	 */
	@OneToMany(mappedBy = "order")
	@MapKey(name = "code")
	private Map<String, Tag> tags;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public List<Line> getLines() {
		return lines;
	}

	public void setLines(List<Line> lines) {
		this.lines = lines;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public Map<String, Tag> getTags() {
		return tags;
	}

	public void setTags(Map<String, Tag> tags) {
		this.tags = tags;
	}
}
