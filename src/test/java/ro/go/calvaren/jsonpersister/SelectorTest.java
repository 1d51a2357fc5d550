/*
 * Checks path selectors on a persister. The cases are excluding a path, turning a reference to a
 * missing key into a failure or a new row, inserting and then updating rows with composite keys,
 * and deleting a to-one row the JSON emptied. Most steps build a fresh persister, so selectors set
 * in one step do not carry into the next.
 */
package ro.go.calvaren.jsonpersister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import javax.persistence.EntityNotFoundException;

import org.junit.Test;

import ro.go.calvaren.jsonpersister.entity.Address;
import ro.go.calvaren.jsonpersister.entity.Customer;
import ro.go.calvaren.jsonpersister.entity.Line;
import ro.go.calvaren.jsonpersister.entity.Order;
import ro.go.calvaren.jsonpersister.entity.Part;
import ro.go.calvaren.jsonpersister.entity.Stock;
import ro.go.calvaren.jsonpersister.entity.StockKey;
import ro.go.calvaren.jsonpersister.persister.JsonPersisterImpl;

/**
 * Path selectors: exclusion and the phantom and remove-if-empty strategies.
 */
public class SelectorTest extends PersisterTestSupport {

	@Test
	public void excludedPathIsLeftAlone() {
		JsonPersisterImpl<Order> persister = persister(Order.class);
		// Lines under an excluded path are neither persisted nor reconciled.
		persister.paths("lines").exclude();

		Order order = persist(persister, "{'title':'A','lines':[{'product':'p1'}]}");
		assertEquals("A", em.find(Order.class, order.getId()).getTitle());
		// The line given in the JSON was not stored.
		assertEquals(0, count(Line.class));

		seed(MergeTest.line("p2", em.find(Order.class, order.getId())));
		// An empty lines list would drop p2, but the path is excluded, so the seeded line stays
		// while the title still updates.
		persist(persister, "{'id':" + order.getId() + ",'title':'B','lines':[]}");
		assertEquals("B", em.find(Order.class, order.getId()).getTitle());
		assertEquals(1, count(Line.class));
	}

	@Test
	public void phantomFailsUnlessPersisted() {
		String json = "{'title':'A','customer':{'id':5,'name':'C'}}";
		try {
			persist(persister(Order.class), json);
			fail();
		} catch (EntityNotFoundException expected) {
			assertEquals(0, count(Order.class));
		}

		JsonPersisterImpl<Order> byPath = persister(Order.class);
		// On the customer path the missing customer is inserted with id 5 and its name, then
		// linked to the order.
		byPath.paths("customer").persistPhantom();
		Order order = persist(byPath, json);
		assertSame(em.find(Customer.class, 5L), em.find(Order.class, order.getId()).getCustomer());
		assertEquals("C", em.find(Customer.class, 5L).getName());

		JsonPersisterImpl<Order> byDefault = persister(Order.class);
		// paths() without names reaches the customer path too, so customer 6 is created as well.
		byDefault.paths().persistPhantom();
		persist(byDefault, "{'customer':{'id':6}}");
		assertEquals(2, count(Customer.class));
	}

	@Test
	public void compositeKeysArePersistedThenUpdated() {
		StockKey key = new StockKey();
		key.setWarehouse("W");
		key.setSku("S");
		for (String name : new String[] { "first", "second" }) {
			JsonPersisterImpl<Stock> stocks = persister(Stock.class);
			stocks.paths().persistPhantom();
			// Stock takes its key from top-level fields and Part from a nested id object; both
			// resolve to warehouse W and sku S. The first loop pass inserts and the second updates
			// the name.
			persist(stocks, "{'warehouse':'W','sku':'S','name':'" + name + "'}");
			JsonPersisterImpl<Part> parts = persister(Part.class);
			parts.paths().persistPhantom();
			persist(parts, "{'id':{'warehouse':'W','sku':'S'},'name':'" + name + "'}");
		}
		assertEquals("second", em.find(Stock.class, key).getName());
		assertEquals("second", em.find(Part.class, key).getName());
		// Two passes leave one row each, so the second pass merged rather than inserted.
		assertEquals(1, count(Stock.class));
		assertEquals(1, count(Part.class));
	}

	@Test
	public void emptiedToOneIsRemovedOnlyWithRemoveEmpty() {
		Order order = new Order();
		Address address = new Address();
		order.setAddress(address);
		seed(address, order);

		// Without removeEmpty, setting the address to null only unlinks it and the row stays.
		persist(persister(Order.class), "{'id':" + order.getId() + ",'address':null}");
		assertNull(em.find(Order.class, order.getId()).getAddress());
		assertEquals(1, count(Address.class));

		Address other = new Address();
		// Links a fresh address directly, so the next step has a row to remove.
		em.getTransaction().begin();
		em.persist(other);
		em.find(Order.class, order.getId()).setAddress(other);
		em.getTransaction().commit();
		em.clear();

		JsonPersisterImpl<Order> persister = persister(Order.class);
		// With removeEmpty on the address path, the unlinked address row is deleted as well.
		persister.paths("address").removeEmpty();
		persist(persister, "{'id':" + order.getId() + ",'address':null}");
		assertNull(em.find(Order.class, order.getId()).getAddress());
		assertNull(em.find(Address.class, other.getId()));
	}
}
