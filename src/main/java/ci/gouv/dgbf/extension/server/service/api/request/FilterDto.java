package ci.gouv.dgbf.extension.server.service.api.request;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A filter as received by a service: a list of criteria.
 */
@Getter @Setter
public class FilterDto {

	private List<CriteriaDto> criterias = new ArrayList<>();

	@Getter @Setter
	public static class CriteriaDto {
		private FieldDto field;
	}

	@Getter @Setter
	public static class FieldDto {
		private String name;
		private String valueAsString;
	}

}
