package ci.gouv.dgbf.extension.server.persistence.example;

import ci.gouv.dgbf.extension.server.persistence.AbstractIdentifiableCodableNamablePersistence;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;
import jakarta.persistence.EntityManager;

import lombok.Getter;

/**
 * A caller's persistence of books, a CDI bean whose entity manager comes from {@link EntityManagerProducer}.
 */
@ApplicationScoped
public class BookPersistence extends AbstractIdentifiableCodableNamablePersistence<Book> {

	/**
	 * The getter exposes the injected manager so tests and Example share its transaction.
	 */
	@Inject @Getter EntityManager entityManager;

	public BookPersistence() {
		super(Book.class);
	}

}
