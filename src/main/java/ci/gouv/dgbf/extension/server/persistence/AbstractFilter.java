package ci.gouv.dgbf.extension.server.persistence;

import ci.gouv.dgbf.extension.server.service.api.request.FilterDto;

/**
 * A class to be used as repository method argument by converting and passing the filter.<br/>
 */
public abstract class AbstractFilter {

	/**
	 * A null filter becomes one shared empty FilterDto, so doInitialize never receives null.
	 */
	public void initialize(FilterDto filter) {
		if(filter == null)
			filter = NULL;
		doInitialize(filter);
	}
	
	protected abstract void doInitialize(FilterDto filter);

	public abstract Object[] asLogInputs();

	private static final FilterDto NULL = new FilterDto();
	
}
