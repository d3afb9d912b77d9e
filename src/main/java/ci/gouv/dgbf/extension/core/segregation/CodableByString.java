package ci.gouv.dgbf.extension.core.segregation;

/**
 * Something that has a code as a string.
 */
public interface CodableByString {

}
