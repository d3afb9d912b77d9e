package ci.gouv.dgbf.extension.server.persistence;

/**
 * A marker interface for entity persistence operations specific to namable entities.
 */
public interface NamablePersistence {

}
