/*
 * Declares lookups of entities E by code C, returning entities or identifiers I.
 */
package ci.gouv.dgbf.extension.server.persistence;

import java.util.Collection;
import java.util.Set;

public interface CodablePersistence<E, I, C> {

	E getByCode(C code);
	Collection<E> getByCodes(Set<C> codes);
	boolean isExistByCode(C code);
	
	I getIdentifierByCode(C code);
	
}
