package ro.go.calvaren.jsonpersister;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.After;
import org.junit.Before;

import ro.go.calvaren.jsonpersister.persister.JsonPersister;
import ro.go.calvaren.jsonpersister.persister.JsonPersisterImpl;

/**
 * A fresh in-memory H2 schema through Hibernate for each test.
 */
public abstract class PersisterTestSupport {

	protected EntityManagerFactory emf;
	protected EntityManager em;

	@Before
	public void open() {
		emf = Persistence.createEntityManagerFactory("test");
		em = emf.createEntityManager();
	}

	@After
	public void close() {
		emf.close();
	}

	/** JSON written with single quotes. */
	protected static String json(String text) {
		return text.replace('\'', '"');
	}

	/** Persists the entities in a committed transaction, then clears the entity manager. */
	protected void seed(Object... entities) {
		em.getTransaction().begin();
		for (Object entity : entities) {
			em.persist(entity);
		}
		em.getTransaction().commit();
		em.clear();
	}

	protected <T> JsonPersisterImpl<T> persister(Class<T> rootClass) {
		JsonPersisterImpl<T> persister = new JsonPersisterImpl<T>(em);
		persister.use((String) null, rootClass);
		return persister;
	}

	/** Persists the JSON in a transaction that commits, or rolls back on failure; clears after. */
	protected <T> T persist(JsonPersister<T> persister, String json) {
		em.getTransaction().begin();
		try {
			T result = persister.persist(json(json));
			em.getTransaction().commit();
			return result;
		} finally {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			em.clear();
		}
	}

	protected long count(Class<?> entityClass) {
		return em.createQuery("select count(e) from " + entityClass.getSimpleName() + " e", Long.class)
				.getSingleResult();
	}
}
