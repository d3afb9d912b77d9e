/*
 * Embedded audit record stating who performed which action, when, through which functionality and
 * in which session. The instance methods each set one field and return this so they chain.
 * instantiate fills everything except the action, so callers must call one of the whatIs methods
 * before persisting, because that column is non-null. getOrInstantiate reuses the audit already
 * held by an Auditable, and set attaches an audit only to Auditable objects.
 */
package ci.gouv.dgbf.extension.server.persistence.entity.embeddable;

import ci.gouv.dgbf.extension.core.segregation.GeneratableIdentifier;
import ci.gouv.dgbf.extension.core.segregation.IdentifiableByString;
import ci.gouv.dgbf.extension.server.persistence.entity.Auditable;
import ci.gouv.dgbf.extension.server.service.api.request.AbstractAuditedRequestJsonDto;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@Embeddable @Getter @Setter
public class Audit implements GeneratableIdentifier {
    
	@Column(name=COLUMN_IDENTIFIER,nullable=false)
	public String identifier;
    
	@Column(name=COLUMN_FUNCTIONALITY,nullable=false)
    public String functionality;
    
    @Column(name=COLUMN_WHO,nullable=false)
    public String who;
    
    @Column(name=COLUMN_WHAT,nullable=false)
    public AuditWhat what;
    
    @Column(name=COLUMN_WHEN,nullable=false)
    public LocalDateTime when;
    
    /**
     * Session is the only column here without nullable=false.
     */
    @Column(name=COLUMN_SESSION)
    public String session;
	
	@Override
	public Audit generateIdentifier() {
		// The cast succeeds only if the interface default returns an Audit instance.
		return (Audit) GeneratableIdentifier.super.generateIdentifier();
	}
	
	public Audit whenIsNow() {
		when = LocalDateTime.now();
		return this;
	}
	
	public Audit whatIsCreate() {
		what = AuditWhat.CREATE;
		return this;
	}
	
	public Audit whatIsRead() {
		what = AuditWhat.READ;
		return this;
	}
	
	public Audit whatIsUpdate() {
		what = AuditWhat.UPDATE;
		return this;
	}
	
	public Audit whatIsDelete() {
		what = AuditWhat.DELETE;
		return this;
	}
	
	public Audit whoIsSystem() {
		who = SYSTEM;
		return this;
	}
	
	/**
	 * Example: null or "  " becomes a random UUID string, while "abc" is kept as is.
	 */
	public Audit sessionIsNewIfBlank(String value) {
		session = value;
		if(session == null || session.isBlank())
			session = UUID.randomUUID().toString();
		return this;
	}
	
	/**
	 * The request must not be null, because its getters are called directly. The action is left
	 * unset.
	 */
	public static Audit instantiate(String functionality,AbstractAuditedRequestJsonDto request) {
		final Audit audit = new Audit();
		audit.generateIdentifier();
		audit.setFunctionality(functionality);
		audit.whenIsNow();
		audit.setWho(request.getAuditWho());
		audit.sessionIsNewIfBlank(request.getAuditSession());
		return audit;
	}
	
	public static Audit getOrInstantiate(IdentifiableByString identifiable,String functionality,AbstractAuditedRequestJsonDto request) {
		// In the Auditable branch, functionality and request are ignored and the stored audit is
		// returned as it is.
		return identifiable instanceof Auditable ? ((Auditable)identifiable).getAudit() : instantiate(functionality,request);
	}
    
    /**
     * Any instance that is not Auditable, including null, is silently left untouched.
     */
    public static void set(Object instance,Audit audit) {
    	if(instance instanceof Auditable)
    		((Auditable)instance).setAudit(audit);
    }
    
    /**
     * Actor name that whoIsSystem writes into who.
     */
    static final String SYSTEM = "SYSTEME";

    public static final String FIELD_IDENTIFIER = "identifier";
	public static final String FIELD_FUNCTIONALITY = "functionality";	
    public static final String FIELD_WHO = "who";
    public static final String FIELD_WHAT = "what";
    public static final String FIELD_WHEN = "when";   
	public static final String FIELD_SESSION = "session";
         	
    public static final String COLUMN_IDENTIFIER = "AUDIT_IDENTIFIANT";
	public static final String COLUMN_FUNCTIONALITY = "AUDIT_FONCTIONNALITE";	
    public static final String COLUMN_WHO = "AUDIT_ACTEUR";
    public static final String COLUMN_WHAT = "AUDIT_ACTION";
    public static final String COLUMN_WHEN = "AUDIT_DATE";   
	public static final String COLUMN_SESSION = "AUDIT_SESSION";
	
}
