/*
 * Exercises the book persistence inside the rolled-back transaction of the base class: creation in
 * the shared and in a second entity manager, update and deletion of detached books, reads with
 * filters and pages, counts, lookups by code, the French messages of refused arguments, and the
 * filter handed to a filter's initialization. The three books are new instances for each test,
 * since JUnit creates one test instance per test method.
 */
package ci.gouv.dgbf.extension.server.persistence;

import static ci.gouv.dgbf.extension.server.persistence.example.Example.book;
import static ci.gouv.dgbf.extension.server.persistence.example.Example.filter;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ci.gouv.dgbf.extension.server.persistence.entity.AbstractIdentifiable;
import ci.gouv.dgbf.extension.server.persistence.example.Book;
import ci.gouv.dgbf.extension.server.service.api.request.FilterDto;

import jakarta.persistence.EntityManager;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class EntityPersistenceTest extends AbstractContainerTest {

	/**
	 * The read test expects these identifiers to be the codes DUNE, LOTR and EMMA.
	 */
	Book dune = book("DUNE", "Dune"), lotr = book("LOTR", "The Lord of the Rings"), emma = book("EMMA", "Emma");

	void createThree() {
		books.create(List.of(dune, lotr, emma));
	}

	@Test
	void create() {
		books.create(dune);
		books.create(List.of(lotr, emma));
		assertEquals(3, books.countAll());
		// A second entity manager from the same factory, with its own transaction, checks that the
		// overloads taking an entity manager write into it and not into the shared one; it is
		// rolled back and closed so nothing stays behind.
		EntityManager other = entityManager.getEntityManagerFactory().createEntityManager();
		other.getTransaction().begin();
		Book odyssey = book("ODYSSEY", "Odyssey"), iliad = book("ILIAD", "Iliad");
		books.create(odyssey, other);
		books.create(List.of(iliad), other);
		assertTrue(other.contains(odyssey) && other.contains(iliad));
		assertFalse(entityManager.contains(odyssey) || entityManager.contains(iliad));
		other.getTransaction().rollback();
		other.close();
	}

	@Test
	void updateAndDelete() {
		createThree();
		// Flushing and then clearing detaches the three books, so the updates below go through
		// instances the entity manager no longer tracks.
		entityManager.flush();
		entityManager.clear();
		dune.setName("Dune Messiah");
		lotr.setName("The Hobbit");
		emma.setName("Persuasion");
		// Update is expected to hand back the very instance passed in.
		assertSame(dune, books.update(dune));
		books.update(List.of(lotr, emma));
		assertEquals(List.of("Dune Messiah", "Persuasion", "The Hobbit"), books.getAll().stream().map(Book::getName).sorted().toList());
		// Clearing again detaches the updated books before they are deleted.
		entityManager.clear();
		assertSame(dune, books.delete(dune));
		books.delete(List.of(lotr, emma));
		assertEquals(0, books.countAll());
	}

	@Test
	void read() {
		createThree();
		assertEquals(Set.of("DUNE", "LOTR", "EMMA"), Set.copyOf(AbstractIdentifiable.getIdentifiers(books.getAll())));
		assertEquals(3, entityManager.createNamedQuery("Book.readAll", Book.class).getResultList().size());
		assertEquals(3, books.getAll().size());
		assertEquals(3, books.getMany(null, null, null).size());
		// The index is the first result: index 1, size 1 over three books gives one, and index 2,
		// size 5 leaves only the third row, so one as well.
		assertEquals(1, books.getMany(null, null, page(1, 1)).size());
		assertEquals(1, books.getMany(null, null, page(2, 5)).size());
		assertSame(lotr, books.getOne(null, filter("identifier", "LOTR")));
		assertNull(books.getOne(null, filter("identifier", "NONE")));
		assertSame(emma, books.getOne(null, filter("name", "Emma")));
		assertSame(emma, books.getByIdentifier("EMMA"));
		assertNull(books.getByIdentifier("NONE"));
		// An unknown identifier is ignored, so three identifiers yield two books.
		assertEquals(2, books.getByIdentifiers(Set.of("DUNE", "EMMA", "NONE"), null).size());
		// Paging applies after the identifier restriction: of the two matches, index 1 leaves one.
		assertEquals(1, books.getByIdentifiers(Set.of("DUNE", "EMMA"), page(1, 5)).size());
	}

	@Test
	void count() {
		createThree();
		assertEquals(3, books.countAll());
		// A filter with no criteria counts every book.
		assertEquals(3, books.count(new FilterDto()));
		assertEquals(1, books.countByIdentifier("DUNE"));
		assertEquals(0, books.countByIdentifier("NONE"));
		assertEquals(2, books.countByIdentifiers(Set.of("DUNE", "LOTR", "NONE")));
		assertTrue(books.isExistByIdentifier("EMMA"));
		assertFalse(books.isExistByIdentifier("NONE"));
		assertEquals("EMMA", books.getIdentifier(emma));
	}

	@Test
	void readByCode() {
		createThree();
		assertEquals(List.of("DUNE", "EMMA", "LOTR"), books.getAllCodes().stream().sorted().toList());
		assertSame(dune, books.getByCode("DUNE"));
		assertNull(books.getByCode("NONE"));
		assertEquals(Set.of(dune, emma), Set.copyOf(books.getByCodes(Set.of("DUNE", "EMMA", "NONE"))));
		assertTrue(books.isExistByCode("LOTR"));
		assertFalse(books.isExistByCode("NONE"));
		assertEquals("LOTR", books.getIdentifierByCode("LOTR"));
		assertNull(books.getIdentifierByCode("NONE"));
	}

	/**
	 * Passes only when the call throws IllegalArgumentException with exactly this message.
	 */
	static void assertRefused(String message, Executable executable) {
		assertEquals(message, assertThrows(IllegalArgumentException.class, executable).getMessage());
	}

	@Test
	void refuseInvalidArguments() {
		assertRefused("Entité ne doit pas être nulle", () -> books.create((Book) null));
		assertRefused("Collection entités ne doit pas être vide", () -> books.create(List.of()));
		assertRefused("Gestionnaire d'entité ne doit pas être nul", () -> books.create(dune, null));
		assertRefused("Gestionnaire d'entité ne doit pas être nul", () -> books.create(List.of(dune), null));
		assertRefused("Entité ne doit pas être nulle", () -> books.update((Book) null));
		assertRefused("Collection entités ne doit pas être vide", () -> books.update(List.of()));
		assertRefused("Entité ne doit pas être nulle", () -> books.delete((Book) null));
		// A null list is refused with the same message as an empty one.
		assertRefused("Collection entités ne doit pas être vide", () -> books.delete((List<Book>) null));
		assertRefused("Le filtre est requis", () -> books.getOne(null, null));
		assertRefused("Un critère de filtre est requis", () -> books.getOne(null, new FilterDto()));
		FilterDto withoutField = filter("identifier", "DUNE");
		// The filter keeps its one criterion but loses the field, so the filter and criterion
		// checks pass and the field check refuses it.
		withoutField.getCriterias().get(0).setField(null);
		assertRefused("Le champ du critère de filtre est requis", () -> books.getOne(null, withoutField));
		// A blank name is refused like a missing one.
		assertRefused("Le nom du champ de critère de filtre est requis", () -> books.getOne(null, filter(" ", "DUNE")));
		assertRefused("La requête est requise", () -> PersistenceHelper.page(null, page(0, 1)));
	}

	@Test
	void initializeFilter() {
		FilterDto[] initialized = new FilterDto[1];
		// The anonymous filter records what doInitialize receives; initialize(null) is expected to
		// pass a filter with an empty criteria list, not null.
		new AbstractFilter() {
			@Override
			protected void doInitialize(FilterDto filter) {
				initialized[0] = filter;
			}

			@Override
			public Object[] asLogInputs() {
				return new Object[0];
			}
		}.initialize(null);
		assertTrue(initialized[0].getCriterias().isEmpty());
	}

}
