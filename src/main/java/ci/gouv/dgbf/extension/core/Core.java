/*
 * Static null-tolerant checks that the helper beans and string lists delegate to.
 */
package ci.gouv.dgbf.extension.core;

import java.util.Collection;

/**
 * Static helpers shared by the extension.
 */
public interface Core {

	static <T> T getByCondition(boolean condition, T valueWhenTrue, T valueWhenFalse) {
		return condition ? valueWhenTrue : valueWhenFalse;
	}

	static boolean isStringBlank(String string) {
		// A null string is blank too, and so is one of only whitespace.
		return string == null || string.isBlank();
	}

	static boolean isCollectionEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

}
