/*
 * Provides generic JPA create, read, update, delete, count and lookup operations for one entity
 * type E with identifier type I, where subclasses only supply the EntityManager. The constructor
 * takes the entity name used in every JPQL string from the class's simple name, and identifier
 * queries use the attribute name held in identifierFieldName. Where an overload takes no
 * EntityManager and a counterpart does, it passes getEntityManager() to that counterpart. The
 * read-all query is registered as a named query on the factory the first time getAll runs, then
 * reused. Operations log their outcome, mostly at FINER.
 */
package ci.gouv.dgbf.extension.server.persistence;

import ci.gouv.dgbf.extension.core.CollectionHelper;
import ci.gouv.dgbf.extension.core.LogMessageFormatter;
import ci.gouv.dgbf.extension.core.StringHelper;
import ci.gouv.dgbf.extension.core.ValidationHelper;
import ci.gouv.dgbf.extension.core.segregation.Identifiable;
import ci.gouv.dgbf.extension.server.persistence.query.Counter;
import ci.gouv.dgbf.extension.server.persistence.query.SingleResultGetter;
import ci.gouv.dgbf.extension.server.service.api.request.FilterDto;
import ci.gouv.dgbf.extension.server.service.api.request.PageDto;
import ci.gouv.dgbf.extension.server.service.api.request.ProjectionDto;

import jakarta.inject.Inject;
import jakarta.persistence.EntityManager;
import jakarta.persistence.TypedQuery;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.Getter;

/**
 * An abstract implementation of the EntityPersistence interface.<br/>
 *
 * This abstract class provides a base implementation for entity persistence
 * operations such as create, read, update, and delete. It also includes helper
 * methods for validating entities, generating query identifiers, and obtaining
 * basic information about the entities managed by this persistence.
 */
public abstract class AbstractEntityPersistence<E, I> implements EntityPersistence<E, I> {

	private static final Logger LOGGER = Logger.getLogger(AbstractEntityPersistence.class.getName());

	@Getter protected Class<E> entityClass;
	protected Class<I> identifierClass;
	/**
	 * Name of the read-all named query; stays null until getReadAllQueryIdentifier first builds
	 * and registers it.
	 */
	protected String readAllQueryIdentifier;
	@Getter protected boolean isMasculine = true;
	@Getter protected String name;
	@Getter protected String pluralName;
	/**
	 * Entity name written into every JPQL string; set to the simple class name, which is JPA's
	 * default entity name when no other name is declared.
	 */
	protected String entityName;
	/**
	 * Used twice in identifier queries, as the attribute path and as the parameter name, e.g.
	 * t.identifier IN :identifier.
	 */
	protected String identifierFieldName;

	@Inject protected LogMessageFormatter logMessageFormatter;
	@Inject protected ValidationHelper validationHelper;
	@Inject protected PersistenceHelper helper;
	@Inject protected CollectionHelper collectionHelper;
	@Inject protected StringHelper stringHelper;

	protected AbstractEntityPersistence(Class<E> entityClass, Class<I> identifierClass) {
		this.entityClass = entityClass;
		this.identifierClass = identifierClass;
		this.name = entityClass.getSimpleName();
		this.entityName = entityClass.getSimpleName();
		this.identifierFieldName = "identifier";
	}

	/**
	 * Supplies the EntityManager for every method that is not handed one; it is called again on
	 * each use, several times within update, delete and getOne.
	 */
	protected abstract EntityManager getEntityManager();

	/* Creation */

	@Override
	public void create(E entity, EntityManager entityManager) {
		// The entity is checked before the manager, so a null entity is reported first even when
		// the manager is also null.
		validateEntity(entity);
		validateEntityManager(entityManager);
		entityManager.persist(entity);
		// The log arguments call getIdentifier, so an entity type it does not handle throws
		// UnsupportedOperationException here, after persist has already run.
		LOGGER.log(Level.FINER, "Entité créée. entité = {0}, identifiant = {1}", new Object[]{name, getIdentifier(entity)});
	}

	@Override
	public void create(E entity) {
		create(entity, getEntityManager());
	}

	@Override
	public void create(Collection<E> entities, EntityManager entityManager) {
		validateEntities(entities);
		validateEntityManager(entityManager);
		// Persists in the collection's iteration order; a collection reported empty was already
		// rejected above.
		entities.forEach(entityManager::persist);
		LOGGER.log(Level.FINER, "Entités créées. entité = {0}, #compte = {1}", new Object[]{name, entities.size()});
	}

	@Override
	public void create(Collection<E> entities) {
		create(entities, getEntityManager());
	}

	/* Identification */

	@SuppressWarnings("unchecked")
	@Override
	public I getIdentifier(E entity) {
		// Handles only a String identifier type on an entity implementing Identifiable, e.g.
		// subclasses of AbstractIdentifiablePersistence pass String.class as identifierClass; any
		// other combination reaches the exception below.
		if(String.class.equals(identifierClass) && entity instanceof Identifiable<?> identifiable)
			return (I) identifiable.getIdentifier();
		throw new UnsupportedOperationException(String.format("Obtention de l'identifiant de l'entité de type %s n'est pas encore implémentée.", entityClass));
	}

	/* Modification */

	@Override
	public E update(E entity) {
		validateEntity(entity);
		// The managed copy returned by merge is discarded; the method returns the instance it was
		// given.
		getEntityManager().merge(entity);
		LOGGER.log(Level.FINER, "Entité mise à jour. entité = {0}, identifiant = {1}", new Object[]{name, getIdentifier(entity)});
		return entity;
	}

	@Override
	public void update(Collection<E> entities) {
		validateEntities(entities);
		entities.forEach(entity -> getEntityManager().merge(entity));
		LOGGER.log(Level.FINER, "Entités mises à jour. entité = {0}, #compte = {1}", new Object[]{name, entities.size()});
	}

	/* Suppression */

	@Override
	public E delete(E entity) {
		validateEntity(entity);
		// Merging first yields a managed instance, since JPA's remove fails on a detached entity;
		// the log then reads the identifier from the original argument.
		getEntityManager().remove(getEntityManager().merge(entity));
		LOGGER.log(Level.FINER, "Entité supprimée. entité = {0}, identifiant = {1}", new Object[]{name, getIdentifier(entity)});
		return entity;
	}

	@Override
	public void delete(Collection<E> entities) {
		validateEntities(entities);
		// Each entity is merged then removed one at a time, in iteration order.
		entities.forEach(entity -> getEntityManager().remove(getEntityManager().merge(entity)));
		LOGGER.log(Level.FINER, "Entités supprimées. entitté = {0}, #compte = {1}", new Object[]{name, entities.size()});
	}

	/* Lecture */

	@Override
	public List<E> getAll() {
		// The first call registers the named query through getReadAllQueryIdentifier; later calls
		// only look it up by name.
		List<E> entities = getEntityManager().createNamedQuery(getReadAllQueryIdentifier(), entityClass).getResultList();
		LOGGER.log(Level.FINER, "Toutes entités obtenues. entité={0}, compte={1}", new Object[]{name,entities.size()});
		return entities;
	}

	@Override
	public List<E> getMany(ProjectionDto projection, FilterDto filter, PageDto page) {
		TypedQuery<E> query = getEntityManager().createQuery(String.format("SELECT t FROM %s t", entityName), entityClass);
		// A null page, or a page whose index and size are both null, leaves the query unbounded.
		PersistenceHelper.page(query, page);
		List<E> entities = query.getResultList();
		LOGGER.log(Level.FINER, "Entités obtenues. entité={0}, projection={1} filtre={2} page={3}, compte={4}", new Object[]{name, projection,filter,page,entities.size()});
		return entities;
	}

	@Override
	public E getOne(ProjectionDto projection, FilterDto filter) {
		validateFilter(filter);
		// Only the first criterion returned by the iterator is used; validateFilter guarantees it
		// exists and has a non-blank field name.
		FilterDto.FieldDto field = filter.getCriterias().iterator().next().getField();
		// Resolving the name through the metamodel makes an unknown attribute fail with JPA's
		// IllegalArgumentException before the name is written into the JPQL string.
		String fieldName = getEntityManager().getMetamodel().entity(entityClass).getAttribute(field.getName()).getName();
		TypedQuery<E> query = getEntityManager()
				.createQuery(String.format("SELECT t FROM %s t WHERE t.%s = :value", entityName, fieldName), entityClass);
		// The value is bound in the string form given by getValueAsString.
		query.setParameter("value", field.getValueAsString());
		E entity = new SingleResultGetter<>(query).get();
		LOGGER.log(Level.FINER, "Entité obtenue. entité={0}, projection={1} filtre={2}, est nulle={3}"
				, new Object[]{name,projection,filter,entity == null});
		return entity;
	}

	@Override
	public E getByIdentifier(I identifier, ProjectionDto projection) {
		// Delegates to the overridable findByIdentifier hook and only adds logging.
		E identifiable = findByIdentifier(identifier,projection);
		LOGGER.log(Level.FINER, "Entité par identifiant obtenue. entité={0}, identifiant={1}, instance nulle={2}"
				, new Object[]{name,identifier,identifiable == null});
		return identifiable;
	}

	@Override
	public E getByIdentifier(I identifier) {
		return getByIdentifier(identifier,null);
	}

	protected E findByIdentifier(I identifier, ProjectionDto projection) {
		// Default lookup by primary key; find returns null when no row matches, and the projection
		// is not used here.
		return getEntityManager().find(entityClass, identifier);
	}

	/* Collection */

	@Override
	public List<E> getByIdentifiers(Set<I> identifiers, ProjectionDto projection, PageDto page, EntityManager entityManager) {
		// Uses the manager passed in; for entity name Foo and the default field name this reads
		// SELECT t FROM Foo t WHERE t.identifier IN :identifier, bound to the whole set.
		TypedQuery<E> query = entityManager.createQuery(String.format("SELECT t FROM %1$s t WHERE t.%2$s IN :%2$s", entityName,identifierFieldName), entityClass)
				.setParameter(identifierFieldName, identifiers);
		PersistenceHelper.page(query, page);
		List<E> identifiables = query.getResultList();
		LOGGER.log(Level.FINER, "Entité obtenues par identifiants. entité={0}, #identifiants={1}, #instances={2}", new Object[]{name,collectionHelper.getSize(identifiers),identifiables.size()});
		return identifiables;
	}

	@Override
	public List<E> getByIdentifiers(Set<I> identifiers, ProjectionDto projection, PageDto page) {
		// Forwards with getEntityManager; the two overloads below pass a null projection and also
		// end at the four-argument version.
		return getByIdentifiers(identifiers,projection,page,getEntityManager());
	}

	@Override
	public List<E> getByIdentifiers(Set<I> identifiers, PageDto page, EntityManager entityManager) {
		return getByIdentifiers(identifiers,null,page,entityManager);
	}

	@Override
	public List<E> getByIdentifiers(Set<I> identifiers, PageDto page) {
		return getByIdentifiers(identifiers,page,getEntityManager());
	}

	/* Existence */

	@Override
	public boolean isExistByIdentifier(I identifier) {
		// Exists only when exactly one row matches: a count of 0, or of 2 for a duplicated
		// identifier, both give false.
		boolean exist = countByIdentifier(identifier) == 1l;
		LOGGER.log(Level.FINER, "Entité existe par identifiant vérifié. entité={0}, identifiant={1}, existe={2}", new Object[]{name,identifier,exist});
		return exist;
	}

	@Override
	public long countAll() {
		// Counts every row of the entity through Counter.
		long count = new Counter(getEntityManager()).queryString(String.format("SELECT COUNT(t) FROM %s t", entityName)).count();
		LOGGER.log(Level.FINER, "Entités comptées. entité = {0}, compte = {1}", new Object[]{name, count});
		return count;
	}

	@Override
	public long count(FilterDto filter) {
		long count = new Counter(getEntityManager()).queryString(String.format("SELECT COUNT(t) FROM %s t", entityName)).count();
		LOGGER.log(Level.FINER, "Entités filtrées comptées. entité = {0}, filtre={1}, compte={2}", new Object[]{name, filter, count});
		return count;
	}

	@Override
	public long countByIdentifier(I identifier) {
		long count = new Counter(getEntityManager())
				.queryString(String.format("SELECT COUNT(t) FROM %1$s t WHERE t.%2$s = :%2$s", entityName,identifierFieldName))
				.setParameter(identifierFieldName,identifier)
				.count();
		// Any count other than 0 or 1 means the identifier matches several rows, so it is logged
		// as a warning.
		LOGGER.log(count != 0l && count != 1l ? Level.WARNING : Level.FINER, "Entité comptée par identifiant. entité={0}, compte={1}", new Object[]{name,count});
		return count;
	}

	@Override
	public long countByIdentifiers(Set<I> identifiers) {
		// Identifiers without a matching row add nothing, so the count can be smaller than the set
		// size; the Long result is unboxed on return.
		Long count = getEntityManager().createQuery(String.format("SELECT COUNT(t) FROM %1$s t WHERE t.%2$s IN :%2$s", entityName,identifierFieldName), Long.class)
				.setParameter(identifierFieldName,identifiers).getSingleResult();
		LOGGER.log(Level.FINER, "Entités comptées par identifiants. entité={0}, #identifiants={1}, compte={2}", new Object[]{name,collectionHelper.getSize(identifiers),count});
		return count;
	}

	/* Helpers */

	String getReadAllQueryIdentifier() {
		// On the first call the name is built and the query added to the EntityManagerFactory, so
		// later calls from any manager of that factory find it by name.
		if (readAllQueryIdentifier == null) {
			readAllQueryIdentifier = buildReadAllQueryIdentifier();
			getEntityManager().getEntityManagerFactory().addNamedQuery(readAllQueryIdentifier, buildReadAllQuery());
			LOGGER.log(Level.FINER, "Identifiant requête de lecture de tous {0} ajouté. {1}", new Object[]{name,readAllQueryIdentifier});
		}
		return readAllQueryIdentifier;
	}

	String buildReadAllQueryIdentifier() {
		// For entity name Foo this yields Foo.readAll.
		return String.format("%s.readAll", entityName);
	}

	TypedQuery<E> buildReadAllQuery() {
		// Serves only as the template handed to addNamedQuery.
		return getEntityManager().createQuery(String.format("SELECT t FROM %1$s t", entityName), entityClass);
	}

	void validateEntity(E entity) {
		if (entity == null) {
			throw new IllegalArgumentException("Entité ne doit pas être nulle");
		}
	}

	void validateEntities(Collection<E> entities) {
		// Rejects whatever collectionHelper reports as empty, so bulk operations never run with
		// nothing to process.
		if (collectionHelper.isEmpty(entities)) {
			throw new IllegalArgumentException("Collection entités ne doit pas être vide");
		}
	}

	void validateEntityManager(EntityManager entityManager) {
		if (entityManager == null) {
			throw new IllegalArgumentException("Gestionnaire d'entité ne doit pas être nul");
		}
	}

	/**
	 * Checks every criterion, although getOne reads only the first; a null filter, empty criteria,
	 * a null criterion, a null field or a blank field name each throw IllegalArgumentException.
	 */
	void validateFilter(FilterDto filter) {
		if(filter == null)
			throw new IllegalArgumentException("Le filtre est requis");
		if(collectionHelper.isEmpty(filter.getCriterias()))
			throw new IllegalArgumentException("Un critère de filtre est requis");
		for(FilterDto.CriteriaDto criteria : filter.getCriterias()) {
			if(criteria == null)
				throw new IllegalArgumentException("Le critère de filtre est requis");
			if(criteria.getField() == null)
				throw new IllegalArgumentException("Le champ du critère de filtre est requis");
			if(stringHelper.isBlank(criteria.getField().getName()))
				throw new IllegalArgumentException("Le nom du champ de critère de filtre est requis");
		}
	}

}
