/*
 * Runs each persistence call on books in one program: it starts Weld SE, takes the book
 * persistence and its entity manager, runs creates, reads, counts, code lookups, an update and a
 * delete inside one transaction while printing each result, and commits at the end. The static
 * book and filter builders are also used by the tests.
 */
package ci.gouv.dgbf.extension.server.persistence.example;

import ci.gouv.dgbf.extension.server.service.api.request.FilterDto;
import ci.gouv.dgbf.extension.server.service.api.request.PageDto;

import jakarta.persistence.EntityManager;

import java.util.List;
import java.util.Set;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

/**
 * Runs every persistence job on books, as a back end does: Weld SE fills the injected fields, Hibernate ORM stores the books in H2.
 */
public class Example {

	public static void main(String[] arguments) {
		// Closing the container at the end of the try disposes the entity manager through the
		// producer's disposer.
		try (WeldContainer container = new Weld().initialize()) {
			BookPersistence books = container.select(BookPersistence.class).get();
			EntityManager entityManager = books.getEntityManager();
			entityManager.getTransaction().begin();

			Book dune = book("DUNE", "Dune");
			books.create(dune);
			books.create(List.of(book("LOTR", "The Lord of the Rings"), book("EMMA", "Emma")));
			print("getAll", books.getAll());
			// Index 1 and size 1 skip the first result and keep one; the same page is then reused
			// for the two identifiers.
			PageDto page = new PageDto();
			page.setIndex(1);
			page.setSize(1);
			print("getMany(index 1, size 1)", books.getMany(null, null, page));
			print("getOne(identifier = DUNE)", books.getOne(null, filter("identifier", dune.getIdentifier())));
			print("getByIdentifier(LOTR)", books.getByIdentifier("LOTR"));
			print("getByIdentifiers(DUNE, EMMA, index 1, size 1)", books.getByIdentifiers(Set.of("DUNE", "EMMA"), page));
			print("countAll", books.countAll());
			print("count", books.count(null));
			print("countByIdentifier(EMMA)", books.countByIdentifier("EMMA"));
			print("countByIdentifiers(DUNE, EMMA, NONE)", books.countByIdentifiers(Set.of("DUNE", "EMMA", "NONE")));
			print("isExistByIdentifier(NONE)", books.isExistByIdentifier("NONE"));
			print("getAllCodes", books.getAllCodes());
			print("getByCode(EMMA)", books.getByCode("EMMA"));
			print("getByCodes(LOTR, EMMA)", books.getByCodes(Set.of("LOTR", "EMMA")));
			print("isExistByCode(LOTR)", books.isExistByCode("LOTR"));
			print("getIdentifierByCode(LOTR)", books.getIdentifierByCode("LOTR"));
			dune.setName("Dune Messiah");
			books.update(dune);
			print("update(DUNE), then getByIdentifier(DUNE)", books.getByIdentifier("DUNE"));
			books.delete(books.getByCode("EMMA"));
			print("delete(EMMA), then countAll", books.countAll());
			// A criterion field without a name is refused with IllegalArgumentException; its
			// message is printed and the run goes on to the commit.
			try {
				books.getOne(null, filter(null, "DUNE"));
			} catch (IllegalArgumentException exception) {
				print("getOne with a field without a name", exception.getMessage());
			}

			entityManager.getTransaction().commit();
		}
	}

	public static Book book(String code, String name) {
		Book book = new Book(code, name);
		// The tests expect the generated identifier to be the code when the code is not blank, and
		// a non-blank value otherwise.
		book.generateIdentifier();
		return book;
	}

	/**
	 * Builds a filter of one criterion whose field carries the given name and value as a string;
	 * null or blank names pass through unchanged, so refusals can be tested.
	 */
	public static FilterDto filter(String name, String value) {
		FilterDto.FieldDto field = new FilterDto.FieldDto();
		field.setName(name);
		field.setValueAsString(value);
		FilterDto.CriteriaDto criteria = new FilterDto.CriteriaDto();
		criteria.setField(field);
		FilterDto filter = new FilterDto();
		filter.getCriterias().add(criteria);
		return filter;
	}

	static void print(String job, Object result) {
		System.out.println(job + " -> " + result);
	}

}
