package ci.gouv.dgbf.extension.core.segregation;

/**
 * Something that has an identifier.
 */
public interface Identifiable<T> {

	T getIdentifier();

}
