/*
 * Applies optional paging to a JPA query, setting each non-null bound separately as first result
 * or maximum results.
 */
package ci.gouv.dgbf.extension.server.persistence;

import ci.gouv.dgbf.extension.server.service.api.request.PageDto;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.persistence.Query;

@ApplicationScoped
public class PersistenceHelper {

	public static void page(Query query, PageDto page) {
		if(page != null)
			page(query, page.getIndex(), page.getSize());
	}

	public static void page(Query query, Integer firstResultIndex, Integer maximumResultCount) {
		// Returns before the null-query check, so a null query passes when no bound is given.
		if(firstResultIndex == null && maximumResultCount == null)
			return;
		if(query == null)
			throw new IllegalArgumentException("La requête est requise");
		if(firstResultIndex != null)
			query.setFirstResult(firstResultIndex);
		if(maximumResultCount != null)
			query.setMaxResults(maximumResultCount);
	}

}
