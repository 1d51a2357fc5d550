/*
 * Runs the persister against a fresh schema for three jobs. It builds a new Order graph with
 * references to seeded rows, persists and merges entities held by a root that is no entity, and
 * fails on malformed JSON or bad arguments. Each test seeds rows and persists single-quoted JSON
 * in its own transaction. It then reloads the rows through the entity manager to check what was
 * stored.
 */
package ro.go.calvaren.jsonpersister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import flexjson.JSONException;
import ro.go.calvaren.jsonpersister.entity.Address;
import ro.go.calvaren.jsonpersister.entity.Batch;
import ro.go.calvaren.jsonpersister.entity.Customer;
import ro.go.calvaren.jsonpersister.entity.Line;
import ro.go.calvaren.jsonpersister.entity.Order;
import ro.go.calvaren.jsonpersister.entity.Tag;
import ro.go.calvaren.jsonpersister.persister.JsonPersisterImpl;

/**
 * The jobs of a plain persist: a new graph, a root that is no entity, and the mistakes checked.
 */
public class JsonPersisterTest extends PersisterTestSupport {

	@Test
	public void persistsNewEntityGraph() {
		Customer customer = new Customer();
		customer.setId(1L);
		Tag tag = new Tag();
		// Customer 1 and the tag exist before the persist, so the JSON refers to them by id.
		seed(customer, tag);

		Order result = persist(persister(Order.class), "{'title':'A','customer':{'id':1},'lines':[{'product':'p1'},"
				+ "{'product':'p2'}],'address':{'street':'S'},'tags':{'x':{'code':'x'},'y':{'id':" + tag.getId()
				+ ",'label':'L'}}}");

		Order order = em.find(Order.class, result.getId());
		assertEquals("A", order.getTitle());
		// The JSON gave only the customer's id, and the count below stays at 1, so the reference
		// resolved to the seeded row.
		assertEquals(Long.valueOf(1), order.getCustomer().getId());
		assertEquals(2, order.getLines().size());
		for (Line line : order.getLines()) {
			// The JSON never names the order inside a line, so this back-reference was set during
			// the persist.
			assertSame(order, line.getOrder());
		}
		assertEquals("S", order.getAddress().getStreet());
		assertSame(order, order.getTags().get("x").getOrder());
		// Tag "y" carried an existing id, so its label was merged into the seeded row rather than
		// inserted.
		assertEquals("L", em.find(Tag.class, tag.getId()).getLabel());
		assertEquals(1, count(Order.class));
		assertEquals(1, count(Customer.class));
	}

	@Test
	public void persistsOrMergesEntitiesUnderPlainRoot() {
		Tag tag = new Tag();
		tag.setCode("old");
		Customer customer = new Customer();
		customer.setId(1L);
		customer.setName("C");
		seed(tag, customer);

		Batch batch = persist(persister(Batch.class), "{'label':'b','tags':[{'id':" + tag.getId()
				+ ",'code':'renamed'},{'code':'new'}],'addresses':{'7':{'street':'S'}},'customer':{'id':1}}");

		assertEquals("b", batch.getLabel());
		assertEquals("renamed", em.find(Tag.class, tag.getId()).getCode());
		// One tag is renamed in place and one is new, which gives two rows in total.
		assertEquals(2, count(Tag.class));
		// The JSON key "7" must have been bound as the number 7 for this get to find the entry.
		Address address = em.find(Address.class, batch.getAddresses().get(7).getId());
		assertEquals("S", address.getStreet());
		// The name was not in the JSON; it comes from the seeded customer that the id resolved to.
		assertEquals("C", batch.getCustomer().getName());
	}

	@Test
	public void rejectsMistakes() {
		try {
			// The unclosed JSON fails to parse inside the transaction. The support class rolls
			// that transaction back, so no order is left.
			persist(persister(Order.class), "{'title':'A','lines':[{'product':'p1'}");
			fail();
		} catch (JSONException expected) {
			assertEquals(0, count(Order.class));
		}
		assertIllegalArgument(() -> new JsonPersisterImpl<Object>(null));
		// An empty class list is rejected, and so is Batch, the root of the test above that is no
		// entity; each failure carries a message.
		assertIllegalArgument(() -> new JsonPersisterImpl<Object>(em).classes());
		assertIllegalArgument(() -> new JsonPersisterImpl<Object>(em).classes(Batch.class));
	}

	private static void assertIllegalArgument(Runnable call) {
		try {
			call.run();
			fail();
		} catch (IllegalArgumentException expected) {
			assertTrue(expected.getMessage() != null);
		}
	}
}
