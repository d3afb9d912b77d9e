package ci.gouv.dgbf.extension.core;

import jakarta.enterprise.context.ApplicationScoped;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@ApplicationScoped
public class CollectionHelper {

	public boolean isEmpty(Collection<?> collection) {
		return Core.isCollectionEmpty(collection);
	}

	public int getSize(Collection<?> collection) {
		return collection == null ? 0 : collection.size();
	}

	/**
	 * Splits the list into batches of at most size elements, keyed by their index 0..n-1 in order.
	 */
	public <P> Map<Integer, List<P>> batch(List<P> list, int size) {
		Map<Integer, List<P>> batches = new LinkedHashMap<>();
		if(isEmpty(list))
			return batches;
		for(int index = 0; index * size < list.size(); index++)
			batches.put(index, list.subList(index * size, Math.min((index + 1) * size, list.size())));
		return batches;
	}

}
