/*
 * Plain class with no JPA annotations that groups a label, a list of Tag entities, Address
 * entities keyed by integer, and one Customer.
 */
package ro.go.calvaren.jsonpersister.entity;

import java.util.List;
import java.util.Map;

/**
 * Test root that is no entity.
 */
public class Batch {

	private String label;
	private List<Tag> tags;
	/**
	 * These integer keys come from no entity attribute, unlike the code-keyed tags held by Order.
	 */
	private Map<Integer, Address> addresses;
	/**
	 * Customer's key is assigned rather than generated, so it must be set by hand.
	 */
	private Customer customer;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public List<Tag> getTags() {
		return tags;
	}

	public void setTags(List<Tag> tags) {
		this.tags = tags;
	}

	public Map<Integer, Address> getAddresses() {
		return addresses;
	}

	public void setAddresses(Map<Integer, Address> addresses) {
		this.addresses = addresses;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
}
