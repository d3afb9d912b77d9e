package ci.gouv.dgbf.extension.server.persistence;

import ci.gouv.dgbf.extension.server.service.api.request.FilterDto;
import ci.gouv.dgbf.extension.server.service.api.request.PageDto;
import ci.gouv.dgbf.extension.server.service.api.request.ProjectionDto;

import jakarta.persistence.EntityManager;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Represents a generic interface for managing entity persistence operations.
 *
 *
 * This interface defines a comprehensive set of methods for various CRUD
 * (Create, Read, Update, Delete) operations as well as utility methods for obtaining
 * entity information and counting entities. It provides a flexible and extensible
 * way to interact with entities in the data store.
 */
public interface EntityPersistence<E, I> {

	Class<E> getEntityClass();
	boolean isMasculine();
	String getName();
	String getPluralName();
	
	/* Identification */
	
	I getIdentifier(E identifiable);
	
	/* Creation */	
	
	void create(E entity);
	
	/**
	 * Overloads taking an EntityManager let the caller choose the persistence context; the others
	 * use the implementation's own.
	 */
	void create(E entity, EntityManager entityManager);
	
	void create(Collection<E> entities);
	
	void create(Collection<E> entities, EntityManager entityManager);

	/* Modification */
	
	E update(E entity);
	
	void update(Collection<E> entities);
	
	/* Suppression */
	
	E delete(E entity);
	
	void delete(Collection<E> entities);
	
	/* Count */
	
	long countAll();
	
	long count(FilterDto filter);
		
	/* Lecture */
	
	List<E> getAll();
	
	List<E> getMany(ProjectionDto projection, FilterDto filter, PageDto page);
	
	/**
	 * The implementation in this package requires a named field in the filter and queries only its
	 * first criterion.
	 */
	E getOne(ProjectionDto projection, FilterDto filter);
	
	E getByIdentifier(I identifier, ProjectionDto projection);
	
	E getByIdentifier(I identifier);
	
	List<E> getByIdentifiers(Set<I> identifiers, ProjectionDto projection, PageDto page, EntityManager entityManager);
	
	List<E> getByIdentifiers(Set<I> identifiers, ProjectionDto projection, PageDto page);
	
	List<E> getByIdentifiers(Set<I> identifiers, PageDto page, EntityManager entityManager);
	
	List<E> getByIdentifiers(Set<I> identifiers, PageDto page);

	/* Existe */
	
	boolean isExistByIdentifier(I identifier);
	
	/**
	 * A result of 0 or 1 is expected. isExistByIdentifier treats only 1 as existing.
	 */
	long countByIdentifier(I identifier);
		
	long countByIdentifiers(Set<I> identifiers);
	
}
