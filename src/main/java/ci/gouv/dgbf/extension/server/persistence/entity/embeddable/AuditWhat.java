package ci.gouv.dgbf.extension.server.persistence.entity.embeddable;

/**
 * What an audited action does.
 */
public enum AuditWhat {
	CREATE, READ, UPDATE, DELETE;
}
