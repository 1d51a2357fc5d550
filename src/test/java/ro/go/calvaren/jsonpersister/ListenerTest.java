/*
 * Checks that callbacks registered on a persister steer what reaches the database. Node visitor
 * listeners see and skip nodes, and persist and remove listeners are chosen by path, by class or
 * by default. A callback runs on the deserialized root, and flexjson factories build or drop
 * values. The seen list records what the callbacks observed, and persistedProducts reads back the
 * product column of every stored line.
 */
package ro.go.calvaren.jsonpersister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.junit.Test;

import flexjson.ClassLocator;
import flexjson.ObjectFactory;
import ro.go.calvaren.jsonpersister.entity.Line;
import ro.go.calvaren.jsonpersister.entity.Order;
import ro.go.calvaren.jsonpersister.entity.Tag;
import ro.go.calvaren.jsonpersister.persister.JsonPersisterImpl;
import ro.go.calvaren.jsonpersister.persister.node.Node;
import ro.go.calvaren.jsonpersister.persister.visitor.listener.EntityPersistListener;
import ro.go.calvaren.jsonpersister.persister.visitor.listener.EntityRemoveListener;
import ro.go.calvaren.jsonpersister.persister.visitor.listener.NodeVisitorListener;

/**
 * Listeners, the deserialization callback and deserializer settings steering a persist.
 */
public class ListenerTest extends PersisterTestSupport {

	/**
	 * The "veto" product is the marker that the skip and cancel listeners below refuse, while "p1"
	 * passes.
	 */
	private static final String LINES = "{'title':'A','lines':[{'product':'p1'},{'product':'veto'}]}";

	private final List<Object> seen = new ArrayList<Object>();

	private List<String> persistedProducts() {
		return em.createQuery("select l.product from Line l", String.class).getResultList();
	}

	@Test
	public void nodeVisitorListenerSeesAndSkipsNodes() {
		JsonPersisterImpl<Order> persister = persister(Order.class);
		persister.paths("lines").on(new NodeVisitorListener() {
			@Override
			public boolean beforeVisit(EntityManager entityManager, Node node) {
				seen.add(node.getDataObj());
				// Returning false for the "veto" line skips its visit, so that line is never
				// persisted while the order and p1 still are.
				return !(node.getDataObj() instanceof Line && "veto".equals(((Line) node.getDataObj()).getProduct()));
			}

			@Override
			public void afterVisit(EntityManager entityManager, Node node) {
				// This runs for the skipped node too, so the "after" entries match the beforeVisit
				// calls one to one.
				seen.add("after");
			}
		});

		persist(persister, LINES);

		// every node of the path is seen before and after, the skipped one too
		assertEquals(seen.size() / 2, seen.stream().filter("after"::equals).count());
		// The veto line reached beforeVisit exactly once, so the listener saw the very node it
		// then skipped.
		assertEquals(1, seen.stream().filter(o -> o instanceof Line && "veto".equals(((Line) o).getProduct())).count());
		assertEquals(1, count(Order.class));
		assertEquals(1, persistedProducts().size());
		assertEquals("p1", persistedProducts().get(0));
	}

	@Test
	public void persistListenerCancelsOneEntity() {
		EntityPersistListener<Object> listener = new EntityPersistListener<Object>() {
			@Override
			public boolean beforePersist(Object entity, EntityManager entityManager) {
				// Returning false cancels the persist of that one line only; the order and the p1
				// line are still stored.
				return !(entity instanceof Line && "veto".equals(((Line) entity).getProduct()));
			}
		};
		JsonPersisterImpl<Order> byPath = persister(Order.class);
		byPath.paths("lines").on(listener);
		JsonPersisterImpl<Order> byClass = persister(Order.class);
		byClass.classes(Line.class).on(listener);
		JsonPersisterImpl<Order> byDefault = persister(Order.class);
		// Calling paths() with no names registers the listener where neither a path nor a class
		// matches.
		byDefault.paths().on(listener);

		for (JsonPersisterImpl<Order> persister : Arrays.asList(byPath, byClass, byDefault)) {
			persist(persister, LINES);
		}
		// There are three runs, each storing one order and only the p1 line: 3 orders, 3 lines and
		// no veto.
		assertEquals(3, count(Order.class));
		assertEquals(3, count(Line.class));
		assertEquals(0, persistedProducts().stream().filter("veto"::equals).count());

		// the path's listener wins over the class's
		byClass.paths("lines").on((EntityPersistListener<Line>) (entity, entityManager) -> true);
		// byClass now has both a class listener and a path listener. The permissive path listener
		// is used, so this fourth run stores the veto line.
		persist(byClass, LINES);
		assertEquals(1, persistedProducts().stream().filter("veto"::equals).count());
	}

	@Test
	public void removeListenerKeepsChild() {
		Order order = new Order();
		Line line = MergeTest.line("p1", order);
		// The seeded order owns one line, p1, and the JSON below empties its lines list.
		seed(order, line);
		JsonPersisterImpl<Order> persister = persister(Order.class);
		persister.paths("lines").on(new EntityRemoveListener<Line>() {
			@Override
			public boolean beforeRemove(Line entity, EntityManager entityManager) {
				seen.add(entity.getProduct());
				// Refusing the remove keeps the line row even though the JSON emptied the
				// collection.
				return false;
			}
		});

		persist(persister, "{'id':" + order.getId() + ",'lines':[]}");

		// There is exactly one call, for the single line the JSON dropped.
		assertEquals(1, seen.size());
		assertEquals(1, count(Line.class));
	}

	@Test
	public void deserializationCallbackChangesOrStops() {
		JsonPersisterImpl<Order> persister = persister(Order.class);
		persister.on(o -> {
			o.setNote("changed");
			// Returning false stops the persist, but the callback's edit stays on the returned
			// object, as the asserts below show.
			return o.getTitle() != null;
		});

		Order order = persist(persister, "{'title':'A'}");
		assertEquals("changed", em.find(Order.class, order.getId()).getNote());

		Order stopped = persist(persister, "{'note':'x'}");
		assertEquals("changed", stopped.getNote());
		// No id means nothing was persisted, so the count stays at the one order from the first
		// call.
		assertNull(stopped.getId());
		assertEquals(1, count(Order.class));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void deserializerSettingsShapeWhatIsPersisted() {
		// Pre-fills the product with "made" and then binds the JSON fields over it, so an empty
		// JSON object keeps "made".
		ObjectFactory made = (binder, value, type, cls) -> {
			Line line = new Line();
			line.setProduct("made");
			return binder.bindIntoObject((Map<Object, Object>) value, line, type);
		};
		// Binds every value it is given to null.
		ObjectFactory dropped = (binder, value, type, cls) -> null;
		String json = "{'title':'A','lines':[{}],'tags':{'x':{'code':'x'}}}";

		// A ClassLocator on the root path chooses Order here instead of a static class. The empty
		// line object is stored with no product.
		persist(new JsonPersisterImpl<Order>(em).use((String) null, (ClassLocator) (binder, path) -> Order.class), json);
		assertEquals(1, count(Order.class));
		assertNull(persistedProducts().get(0));

		persist(persister(Order.class).use(Line.class, made), json);
		// The same factory is reached by class and by the "lines.values" path, and each run adds
		// one "made" line. With the first run's line, that makes 3 lines, 2 of them "made".
		persist(persister(Order.class).use("lines.values", made), json);
		assertEquals(3, count(Line.class));
		assertEquals(2, persistedProducts().stream().filter("made"::equals).count());

		// With lines and tags bound to null, only the order is stored. Orders rise to 4, while
		// lines and tags stay at 3 from the earlier runs.
		Order order = persist(persister(Order.class).use(dropped, "lines", "tags"), json);
		assertNull(order.getLines());
		assertEquals(4, count(Order.class));
		assertEquals(3, count(Line.class));
		assertEquals(3, count(Tag.class));
	}
}
