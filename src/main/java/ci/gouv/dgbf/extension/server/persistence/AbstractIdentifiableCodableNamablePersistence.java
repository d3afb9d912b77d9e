package ci.gouv.dgbf.extension.server.persistence;

import ci.gouv.dgbf.extension.server.persistence.entity.AbstractIdentifiableCodableNamable;

/**
 * An abstract persistence for identifiable entities having a code and a name.<br/>
 *
 * This abstract class extends the AbstractIdentifiableCodablePersistence class
 * and marks the persistence as namable.
 */
public abstract class AbstractIdentifiableCodableNamablePersistence<T extends AbstractIdentifiableCodableNamable> extends AbstractIdentifiableCodablePersistence<T> implements NamablePersistence {

	/**
	 * This adds no behaviour: the identifier stays String through the parent, and
	 * NamablePersistence only marks the type.
	 */
	protected AbstractIdentifiableCodableNamablePersistence(Class<T> identifiableClass) {
		super(identifiableClass);	
	}

}
