/*
 * Checks merging JSON into rows that already exist. The root's id picks the stored Order; given
 * fields overwrite and absent fields survive. Nested lists, maps and to-one links are reconciled
 * against what is stored. Each test seeds the shared order field, and merge wraps the JSON with
 * that order's id before persisting it. The static builders make detached customers, lines and
 * tags, and other test classes reuse them.
 */
package ro.go.calvaren.jsonpersister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import ro.go.calvaren.jsonpersister.entity.Address;
import ro.go.calvaren.jsonpersister.entity.Customer;
import ro.go.calvaren.jsonpersister.entity.Line;
import ro.go.calvaren.jsonpersister.entity.Order;
import ro.go.calvaren.jsonpersister.entity.Tag;

/**
 * Merging JSON into existing entities, found by the root's key.
 */
public class MergeTest extends PersisterTestSupport {

	private final Order order = new Order();

	static Customer customer(long id) {
		Customer customer = new Customer();
		customer.setId(id);
		return customer;
	}

	static Line line(String product, Order order) {
		Line line = new Line();
		line.setProduct(product);
		line.setOrder(order);
		return line;
	}

	static Tag tag(String code, Order order) {
		Tag tag = new Tag();
		tag.setCode(code);
		tag.setOrder(order);
		return tag;
	}

	private Order merge(String json) {
		// The order's id is generated by seed, so merge must follow seed or the JSON would carry a
		// null id.
		return persist(persister(Order.class), "{'id':" + order.getId() + "," + json + "}");
	}

	@Test
	public void updatesPlainFields() {
		order.setTitle("A");
		order.setNote("N");
		seed(order);

		Order result = merge("'title':'B'");

		assertEquals("B", result.getTitle());
		// The note was absent from the JSON and keeps its stored value "N".
		assertEquals("N", result.getNote());
		assertEquals("N", em.find(Order.class, order.getId()).getNote());
		assertEquals(1, count(Order.class));
	}

	@Test
	public void reconcilesOneToMany() {
		Customer customer = customer(1);
		Order other = new Order();
		order.setCustomer(customer);
		other.setCustomer(customer);
		Line kept = line("p1", order);
		Address address = new Address();
		customer.setAddresses(new ArrayList<Address>(Arrays.asList(address)));
		// Seeds two orders sharing customer 1, two lines on the first order (p1 and p2) and one
		// address on the customer.
		seed(address, customer, order, other, kept, line("p2", order));

		// kept becomes p1x and p3 is added. p2 is not listed, so it leaves the order.
		merge("'lines':[{'id':" + kept.getId() + ",'product':'p1x'},{'product':'p3'}]");
		// Customer 1 keeps only the first order in its orders list and has its addresses emptied.
		persist(persister(Customer.class), "{'id':1,'orders':[{'id':" + order.getId() + "}],'addresses':[]}");

		Order merged = em.find(Order.class, order.getId());
		assertEquals(2, merged.getLines().size());
		assertEquals("p1x", em.find(Line.class, kept.getId()).getProduct());
		for (Line line : merged.getLines()) {
			assertSame(merged, line.getOrder());
		}
		// Three lines existed after the merge, so reaching two means the unlisted p2 row was
		// deleted, not just unlinked.
		assertEquals(2, count(Line.class));
		assertSame(merged.getCustomer(), em.find(Customer.class, 1L));
		// Dropping the other order from the customer clears that order's customer link instead of
		// deleting the order.
		assertNull(em.find(Order.class, other.getId()).getCustomer());
		assertTrue(em.find(Customer.class, 1L).getAddresses().isEmpty());
		// Emptying the addresses list unlinks the address but keeps its row.
		assertEquals(1, count(Address.class));
	}

	@Test
	public void setsAndCutsToOne() {
		seed(customer(2), order);

		// Customer 2 exists, so it is linked. The address has no id, so it is inserted as a new
		// row.
		merge("'customer':{'id':2},'address':{'street':'X'}");
		Order merged = em.find(Order.class, order.getId());
		assertEquals(Long.valueOf(2), merged.getCustomer().getId());
		assertEquals("X", merged.getAddress().getStreet());

		// An explicit null cuts the link but leaves the customer row in place.
		merge("'customer':null");
		assertNull(em.find(Order.class, order.getId()).getCustomer());
		assertEquals(1, count(Customer.class));
	}

	@Test
	public void reconcilesMap() {
		Tag kept = tag("a", order);
		Tag dropped = tag("b", order);
		seed(order, kept, dropped);

		// Tag "a" is merged by its key and "c" is new. Tag "b" is not listed, so it is dropped
		// from the map.
		merge("'tags':{'a':{'code':'a','label':'L'},'c':{'code':'c'}}");

		Order merged = em.find(Order.class, order.getId());
		assertEquals(2, merged.getTags().size());
		assertEquals("L", merged.getTags().get("a").getLabel());
		assertSame(merged, merged.getTags().get("c").getOrder());
		// The dropped tag's row stays; only its order link is cleared.
		assertNull(em.find(Tag.class, dropped.getId()).getOrder());

		// A null value for a key removes that entry from the map.
		assertFalse(merge("'tags':{'a':null}").getTags().containsKey("a"));
	}

	@Test
	public void keepsKeyOfMergedEntity() {
		Address address = new Address();
		address.setStreet("Old");
		order.setAddress(address);
		seed(address, order);

		// The nested id 999 is not applied: the existing address keeps its own key and takes the
		// new street.
		merge("'address':{'id':999,'street':'New 2'}");

		assertEquals("New 2", em.find(Address.class, address.getId()).getStreet());
		assertNull(em.find(Address.class, 999L));
	}
}
