package ci.gouv.dgbf.extension.core.segregation;

/**
 * Something identified by a string.
 */
public interface IdentifiableByString extends Identifiable<String> {

}
