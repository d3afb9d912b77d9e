package ci.gouv.dgbf.extension.core.segregation;

/**
 * Something that has a name as a string.
 */
public interface NamableByString {

}
