package ci.gouv.dgbf.extension.server.service.api.request;

import lombok.Getter;
import lombok.Setter;

/**
 * A request that carries who makes it and in which session, for the audit.
 */
@Getter @Setter
public abstract class AbstractAuditedRequestJsonDto {

	private String auditWho;
	private String auditSession;

}
