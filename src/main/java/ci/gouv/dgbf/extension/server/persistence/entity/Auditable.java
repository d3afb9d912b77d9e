package ci.gouv.dgbf.extension.server.persistence.entity;

import ci.gouv.dgbf.extension.server.persistence.entity.embeddable.Audit;

/**
 * An entity that carries an audit.
 */
public interface Auditable {

	Audit getAudit();

	Auditable setAudit(Audit audit);

}
