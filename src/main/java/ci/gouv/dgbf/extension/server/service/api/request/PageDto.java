package ci.gouv.dgbf.extension.server.service.api.request;

import lombok.Getter;
import lombok.Setter;

/**
 * A page as received by a service: the index of the first result and the maximum number of results.
 */
@Getter @Setter
public class PageDto {

	private Integer index;
	private Integer size;

}
