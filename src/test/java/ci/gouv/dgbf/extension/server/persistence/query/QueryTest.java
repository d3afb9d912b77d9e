/*
 * Tests the query building blocks on three books created before each test: a dynamic query that
 * assembles JPQL from projections, predicates and an order and reads a page, one result or a
 * count; an IN lookup with a cap on values per list; a counter driven by a named query; a
 * single-result getter with a fallback value; and the French messages for misconfigured queries.
 */
package ci.gouv.dgbf.extension.server.persistence.query;

import static ci.gouv.dgbf.extension.server.persistence.example.Example.book;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ci.gouv.dgbf.extension.core.CollectionHelper;
import ci.gouv.dgbf.extension.core.ValidationHelper;
import ci.gouv.dgbf.extension.server.persistence.AbstractContainerTest;
import ci.gouv.dgbf.extension.server.persistence.entity.AbstractIdentifiable;
import ci.gouv.dgbf.extension.server.persistence.example.Book;

import jakarta.persistence.EntityManager;
import jakarta.persistence.TypedQuery;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class QueryTest extends AbstractContainerTest {

	/** A caller's dynamic query: the code and name of books, restricted to one code when it is given. */
	static class BookQuery extends AbstractDynamicQuery<String> {
		/**
		 * A null code leaves the query unrestricted; a non-null one adds the predicate and binds
		 * its parameter.
		 */
		String code;

		BookQuery(String code) {
			this.code = code;
			// The entity name is the FROM target; a test below clears it to check the refusal.
			entityName = "Book";
		}

		@Override
		protected EntityManager getEntityManager() {
			return entityManager;
		}

		@Override
		protected Set<String> buildProjections(DynamicQueryParameters parameters) {
			return new LinkedHashSet<>(List.of("t.code", "t.name"));
		}

		@Override
		protected Set<String> buildPredicates(DynamicQueryParameters parameters) {
			return code == null ? Set.of() : Set.of("t.code = :code");
		}

		@Override
		protected String buildOrderByString(DynamicQueryParameters parameters) {
			return "ORDER BY t.code";
		}

		@Override
		protected void setParameters(TypedQuery<?> query, DynamicQueryParameters parameters) {
			setParameterIfValueNotNull(query, "code", code);
		}

		@Override
		protected String map(Object[] array, DynamicQueryParameters parameters) {
			// Each row arrives as an array in projection order, code then name, joined with a
			// colon.
			return array[0] + ":" + array[1];
		}
	}

	static DynamicQueryParameters parameters(DynamicQueryParameters.ResultMode resultMode, Integer index, Integer size) {
		DynamicQueryParameters parameters = new DynamicQueryParameters();
		parameters.setResultMode(resultMode);
		parameters.setPage(page(index, size));
		return parameters;
	}

	@BeforeEach
	void createBooks() {
		books.create(List.of(book("DUNE", "Dune"), book("LOTR", "The Lord of the Rings"), book("EMMA", "Emma")));
	}

	/**
	 * Builds the IN lookup with helpers taken from the container, allowing at most two values per
	 * list parameter, fewer than the three codes of the main case.
	 */
	GetByParameterIn<String, Book> getByCodeIn(String queryStringFormat, String... codes) {
		return new GetByParameterIn<String, Book>(queryStringFormat, Book.class, entityManager
				, container.select(CollectionHelper.class).get(), container.select(ValidationHelper.class).get())
				.values(List.of(codes)).maximalNumberOfValuesInListParameter(2);
	}

	@Test
	void dynamicQuery() {
		BookQuery all = new BookQuery(null), lotr = new BookQuery("LOTR");
		// Ordered by code the rows are DUNE, EMMA, LOTR; index 1, size 2 skip DUNE and keep the
		// other two.
		assertEquals(List.of("EMMA:Emma", "LOTR:The Lord of the Rings"), all.getMany(parameters(null, 1, 2)));
		assertEquals("LOTR:The Lord of the Rings", lotr.getOne(parameters(DynamicQueryParameters.ResultMode.ONE, null, null)));
		assertEquals(3, all.count(parameters(DynamicQueryParameters.ResultMode.COUNT, null, null)));
		assertEquals(1, lotr.count(parameters(DynamicQueryParameters.ResultMode.COUNT, null, null)));
		// The order clause appears with null parameters but not in ONE or COUNT mode, and COUNT
		// replaces the projections with COUNT(t).
		assertEquals("SELECT t.code,t.name FROM Book t ORDER BY t.code", all.buildQueryString(null));
		assertEquals("SELECT t.code,t.name FROM Book t WHERE t.code = :code", lotr.buildQueryString(parameters(DynamicQueryParameters.ResultMode.ONE, null, null)));
		assertEquals("SELECT COUNT(t) FROM Book t", all.buildQueryString(parameters(DynamicQueryParameters.ResultMode.COUNT, null, null)));
	}

	@Test
	void getByParameterIn() {
		GetByParameterIn<String, Book> in = getByCodeIn("SELECT t FROM Book t WHERE %s", "DUNE", "NONE", "LOTR");
		// The builder names the field compared with the values; the predicate goes where the
		// format holds %s.
		in.builder().field("t.code");
		assertEquals(Set.of("DUNE", "LOTR"), Set.copyOf(AbstractIdentifiable.getIdentifiers(in.get())));
		// Negation inverts the predicate, so only the book whose code is not among the values
		// remains.
		in.builder().negate(true);
		assertEquals(List.of("EMMA"), AbstractIdentifiable.getIdentifiers(in.get()));
		assertTrue(getByCodeIn("SELECT t FROM Book t WHERE %s").get().isEmpty());
	}

	@Test
	void count() {
		// The named query is registered on the factory at run time so the counter can find it by
		// name.
		entityManager.getEntityManagerFactory().addNamedQuery("Book.countByName"
				, entityManager.createQuery("SELECT COUNT(t) FROM Book t WHERE t.name = :name", Long.class));
		assertEquals(1, new Counter(entityManager).queryIdentifier("Book.countByName").setParameter("name", "Emma").count());
		// The query matches no book, so the getter returns the configured fallback instead of
		// failing.
		assertEquals("aucun", new SingleResultGetter<>(entityManager.createQuery("SELECT t.name FROM Book t WHERE t.code = 'NONE'", String.class))
				.noResultValue("aucun").get());
	}

	@Test
	void refuseInvalidQueries() {
		// getOne with null parameters is refused, the message naming the expected ONE mode and the
		// COLLECTION mode it got.
		assertEquals("Le mode de résultat doit être ONE et non COLLECTION"
				, assertThrows(IllegalStateException.class, () -> new BookQuery("LOTR").getOne(null)).getMessage());
		BookQuery withoutEntityName = new BookQuery(null);
		withoutEntityName.setEntityName(null);
		assertEquals("Le nom de l'entité ne doit pas être nul"
				, assertThrows(IllegalStateException.class, () -> withoutEntityName.getMany(null)).getMessage());
		// get refuses this format as lacking the predicate placeholder, while the format with a
		// space before %s is accepted.
		GetByParameterIn<String, Book> withoutPlaceholder = getByCodeIn("SELECT t FROM Book t WHERE(%s)", "DUNE");
		withoutPlaceholder.builder().field("t.code");
		assertEquals("le format de la requête doit contenir le placeholder du predicat"
				, assertThrows(IllegalArgumentException.class, withoutPlaceholder::get).getMessage());
		// A counter with neither a query identifier nor a query value is refused.
		assertEquals("L'identifiant ou la valeur de la requête est obligatoire"
				, assertThrows(IllegalArgumentException.class, () -> new Counter(entityManager).count()).getMessage());
	}

}
