/*
 * Codable entity with an embedded Audit. The getter comes from Lombok and the setter is
 * hand-written, returning this as Auditable.
 */
package ci.gouv.dgbf.extension.server.persistence.entity;

import ci.gouv.dgbf.extension.server.persistence.entity.embeddable.Audit;

import jakarta.persistence.Embedded;
import jakarta.persistence.MappedSuperclass;

import lombok.Getter;

@MappedSuperclass
@Getter
public abstract class AbstractIdentifiableCodableAuditable extends AbstractIdentifiableCodable implements Auditable {
	
	@Embedded
	public Audit audit;

	@Override
	public Auditable setAudit(Audit audit) {
		this.audit = audit;
		return this;
	}
	
	public static final String FIELD_AUDIT = "audit";
	
}
