/*
 * Turns a true condition into an IllegalArgumentException, with a French required-field message
 * for null values.
 */
package ci.gouv.dgbf.extension.core;

import jakarta.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class ValidationHelper {

	public void throwIllegalArgumentExceptionByNameWhenNull(Object value, String name) {
		// A null name yields "null est requis".
		throwIllegalArgumentExceptionWhenTrue(value == null, String.format("%s est requis", name));
	}

	public void throwIllegalArgumentExceptionWhenTrue(boolean condition, String message) {
		if(condition)
			throw new IllegalArgumentException(message);
	}

}
