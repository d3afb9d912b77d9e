/*
 * Base for audit-history rows keyed by identifier plus revision, so one entity can have many
 * stored revisions. The key class must match the two @Id fields by name and type. The embedded
 * Audit has every column redeclared as nullable, so a history row may carry no audit data even
 * though Audit itself marks these columns non-null.
 */
package ci.gouv.dgbf.extension.server.persistence.entity;

import ci.gouv.dgbf.extension.server.persistence.entity.embeddable.Audit;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.Column;
import jakarta.persistence.Embedded;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.MappedSuperclass;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@MappedSuperclass @Getter @Setter @Accessors(chain = true)
@IdClass(value = AbstractIdentifiableAudit.IdentifiableAuditPrimaryKey.class)
public abstract class AbstractIdentifiableAudit {
	
	@Column(name = COLUMN_IDENTIFIER) @Id
	public String identifier;
	
	/**
	 * Being a primitive int, revision is 0 until it is set, never null.
	 */
	@Column(name = COLUMN_REVISION) @Id
	public int revision;
	
	/**
	 * The session column is not overridden because Audit already declares it nullable.
	 */
	@Embedded
	@AttributeOverrides(value = {
		@AttributeOverride( name = Audit.FIELD_IDENTIFIER	, column = @Column(name= Audit.COLUMN_IDENTIFIER, nullable=true))
	    ,@AttributeOverride( name = Audit.FIELD_FUNCTIONALITY   , column = @Column(name= Audit.COLUMN_FUNCTIONALITY,nullable=true))
	    ,@AttributeOverride( name = Audit.FIELD_WHAT   		, column = @Column(name= Audit.COLUMN_WHAT		,nullable=true))
	    ,@AttributeOverride( name = Audit.FIELD_WHEN 	    	, column = @Column(name= Audit.COLUMN_WHEN		,nullable=true))
	    ,@AttributeOverride( name = Audit.FIELD_WHO   		, column = @Column(name= Audit.COLUMN_WHO		,nullable=true))
	})
	public Audit audit;
	
	@Getter @Setter @Accessors(chain = true) @EqualsAndHashCode
	public static class IdentifiableAuditPrimaryKey {
		private String identifier;
		private int revision;
	}
	
	public static final String FIELD_IDENTIFIER = "identifier";
	public static final String FIELD_REVISION = "revision";
	
	public static final String COLUMN_IDENTIFIER = "IDENTIFIANT";
	public static final String COLUMN_REVISION = "rev";	
		
}
