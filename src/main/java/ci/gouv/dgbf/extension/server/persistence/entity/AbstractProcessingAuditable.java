/*
 * Adds an embedded Audit to the processing base. The class does not implement Auditable, so
 * Audit.set and Audit.getOrInstantiate treat its instances as non-auditable.
 */
package ci.gouv.dgbf.extension.server.persistence.entity;

import ci.gouv.dgbf.extension.server.persistence.entity.embeddable.Audit;

import jakarta.persistence.Embedded;
import jakarta.persistence.MappedSuperclass;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@MappedSuperclass
@Getter @Setter @Accessors(chain=true)
public abstract class AbstractProcessingAuditable extends AbstractProcessing {
	
	@Embedded
	public Audit audit;

	public static final String FIELD_AUDIT = "audit";
	
	
}
