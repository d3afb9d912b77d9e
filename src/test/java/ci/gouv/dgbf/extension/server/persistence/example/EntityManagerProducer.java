package ci.gouv.dgbf.extension.server.persistence.example;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.context.Dependent;
import jakarta.enterprise.inject.Disposes;
import jakarta.enterprise.inject.Produces;
import jakarta.persistence.EntityManager;
import jakarta.persistence.Persistence;

/**
 * Plays the host's part: hands the entity manager of the persistence unit "example" (Hibernate ORM on H2 in memory) to the persistences.
 */
@Dependent
public class EntityManagerProducer {

	/**
	 * Application scoped, so every persistence and test in the container shares this one manager
	 * and its transaction.
	 */
	@Produces @ApplicationScoped
	EntityManager produce() {
		return Persistence.createEntityManagerFactory("example").createEntityManager();
	}

	/**
	 * The factory exists only for this manager, so it is closed when the container disposes of it.
	 */
	void close(@Disposes EntityManager entityManager) {
		entityManager.getEntityManagerFactory().close();
	}

}
