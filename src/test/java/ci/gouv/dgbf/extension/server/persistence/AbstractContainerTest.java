/*
 * Shares one Weld SE container, the book persistence and its entity manager across a test class,
 * and runs each test inside a transaction that is rolled back afterwards, so rows written by one
 * test never reach the next.
 */
package ci.gouv.dgbf.extension.server.persistence;

import ci.gouv.dgbf.extension.server.persistence.example.BookPersistence;
import ci.gouv.dgbf.extension.server.service.api.request.PageDto;

import jakarta.persistence.EntityManager;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts a Weld SE container for the test class, and runs each test in a transaction that is rolled back.
 */
public abstract class AbstractContainerTest {

	protected static WeldContainer container;
	protected static BookPersistence books;
	protected static EntityManager entityManager;

	/**
	 * Builds a page request from the index of the first result and the maximum number of results,
	 * both passed on as given.
	 */
	protected static PageDto page(Integer index, Integer size) {
		PageDto page = new PageDto();
		page.setIndex(index);
		page.setSize(size);
		return page;
	}

	@BeforeAll
	static void start() {
		container = new Weld().initialize();
		books = container.select(BookPersistence.class).get();
		// The entity manager comes from the persistence bean, so tests and persistence work on the
		// same one and its transaction.
		entityManager = books.getEntityManager();
	}

	@AfterAll
	static void stop() {
		container.close();
	}

	@BeforeEach
	void begin() {
		entityManager.getTransaction().begin();
	}

	@AfterEach
	void rollback() {
		// Clearing after the rollback detaches the entities still held, so the next test cannot
		// see objects left by this one.
		entityManager.getTransaction().rollback();
		entityManager.clear();
	}

}
