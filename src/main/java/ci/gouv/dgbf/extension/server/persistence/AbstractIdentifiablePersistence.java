package ci.gouv.dgbf.extension.server.persistence;

import ci.gouv.dgbf.extension.server.persistence.entity.AbstractIdentifiable;

/**
 * An abstract implementation of the EntityPersistence interface for identifiable persistence.<br/>
 *
 * This abstract class extends the AbstractEntityPersistence class with
 * String identifiers.
 */
public abstract class AbstractIdentifiablePersistence<T extends AbstractIdentifiable> extends AbstractEntityPersistence<T, String> implements IdentifiablePersistence {

	/**
	 * This fixes the identifier type to String, the only type the parent's getIdentifier resolves
	 * without throwing.
	 */
	protected AbstractIdentifiablePersistence(Class<T> entityClass) {
		super(entityClass,String.class);
	}

}
