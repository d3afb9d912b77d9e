/*
 * Checks the entity base classes: identifier generation and the static identifier helpers,
 * building an audit from an audited request and switching its action and author, and storing an
 * auditable entity, two revisions of an audit trail and a processing record. Stored rows are read
 * back after flush and clear, so values come from the database rather than from the instances in
 * memory. The nested entities are declared the way a caller would declare its own.
 */
package ci.gouv.dgbf.extension.server.persistence.entity;

import static ci.gouv.dgbf.extension.server.persistence.example.Example.book;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ci.gouv.dgbf.extension.server.persistence.AbstractContainerTest;
import ci.gouv.dgbf.extension.server.persistence.entity.embeddable.Audit;
import ci.gouv.dgbf.extension.server.persistence.entity.embeddable.AuditWhat;
import ci.gouv.dgbf.extension.server.persistence.example.Book;
import ci.gouv.dgbf.extension.server.service.api.request.AbstractAuditedRequestJsonDto;

import jakarta.persistence.Entity;

import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;

class EntityTest extends AbstractContainerTest {

	/** An auditable entity, as a caller declares it. */
	@Entity
	public static class Tome extends AbstractIdentifiableCodableNamableAuditable {}

	/** An audit trail entity, as a caller declares it. */
	@Entity
	public static class TomeAudit extends AbstractIdentifiableAudit {}

	/** A processing entity, as a caller declares it. */
	@Entity
	public static class Import extends AbstractProcessingAuditable {}

	/**
	 * Builds an audit for the functionality "creer" from an anonymous audited request carrying the
	 * given author and session.
	 */
	static Audit audit(String who, String session) {
		AbstractAuditedRequestJsonDto request = new AbstractAuditedRequestJsonDto() {};
		request.setAuditWho(who);
		request.setAuditSession(session);
		return Audit.instantiate("creer", request);
	}

	@Test
	void generateIdentifier() {
		Import processing = new Import();
		processing.generateIdentifier();
		String first = processing.getIdentifier();
		// A second generation must replace the first identifier with a different one.
		processing.generateIdentifier();
		assertNotNull(first);
		assertNotEquals(first, processing.getIdentifier());
		assertEquals("DUNE", book("DUNE", "Dune").getIdentifier());
		// A blank code must not become the identifier: the book still ends up with a non-blank
		// one.
		Book blank = book(" ", "Blank");
		assertFalse(blank.getIdentifier().isBlank());
		// Null input gives an empty result instead of an exception, both for one entity and for a
		// list.
		assertEquals("", AbstractIdentifiable.getIdentifier(null));
		assertEquals("DUNE", AbstractIdentifiable.getIdentifier(book("DUNE", "Dune")));
		assertTrue(AbstractIdentifiable.getIdentifiers(null).isEmpty());
		assertEquals(List.of("DUNE", "EMMA"), AbstractIdentifiable.getIdentifiers(List.of(book("DUNE", "Dune"), book("EMMA", "Emma"))));
	}

	@Test
	void instantiateAudit() {
		Audit audit = audit("kouassi", "session-1");
		assertNotNull(audit.getIdentifier());
		assertEquals("creer", audit.getFunctionality());
		assertNotNull(audit.getWhen());
		assertEquals("kouassi", audit.getWho());
		assertEquals("session-1", audit.getSession());
		// A blank session is expected to be replaced by a non-blank value.
		assertFalse(audit("kouassi", " ").getSession().isBlank());
		// Each whatIs call returns the audit itself, so its action is read straight from the
		// result; whoIsSystem sets the author to SYSTEME.
		assertEquals(AuditWhat.CREATE, audit.whatIsCreate().getWhat());
		assertEquals(AuditWhat.READ, audit.whatIsRead().getWhat());
		assertEquals(AuditWhat.UPDATE, audit.whatIsUpdate().getWhat());
		assertEquals(AuditWhat.DELETE, audit.whatIsDelete().getWhat());
		assertEquals("SYSTEME", audit.whoIsSystem().getWho());

		Tome tome = new Tome();
		Audit.set(tome, audit);
		assertSame(audit, tome.getAudit());
		// An entity already holding an audit gets that same instance back, whatever the
		// functionality and even with a null request; a fresh book gets a new audit built for the
		// given functionality.
		assertSame(audit, Audit.getOrInstantiate(tome, "lire", null));
		assertEquals("lire", Audit.getOrInstantiate(book("DUNE", "Dune"), "lire", new AbstractAuditedRequestJsonDto() {}).getFunctionality());
	}

	@Test
	void storeAudited() {
		Tome tome = new Tome();
		tome.setCode("DUNE");
		tome.setName("Dune");
		tome.generateIdentifier();
		tome.setAudit(audit("kouassi", "session-1").whatIsCreate());
		entityManager.persist(tome);
		// Both audit rows share the identifier DUNE and differ only by revision, the two parts of
		// their key.
		TomeAudit first = new TomeAudit(), second = new TomeAudit();
		first.setIdentifier("DUNE").setRevision(1).setAudit(audit("kouassi", null).whatIsCreate());
		second.setIdentifier("DUNE").setRevision(2).setAudit(audit("yao", null).whatIsUpdate());
		entityManager.persist(first);
		entityManager.persist(second);
		entityManager.flush();
		entityManager.clear();

		// After the clear, find reads from the database, so the assertions check what was stored
		// and not the cached instance.
		Audit stored = entityManager.find(Tome.class, "DUNE").getAudit();
		assertEquals(tome.getAudit().getIdentifier(), stored.getIdentifier());
		assertEquals("kouassi", stored.getWho());
		assertEquals(AuditWhat.CREATE, stored.getWhat());
		assertEquals("session-1", stored.getSession());
		// A revision is looked up through its key class, filled with identifier and revision.
		TomeAudit revision = entityManager.find(TomeAudit.class, new AbstractIdentifiableAudit.IdentifiableAuditPrimaryKey().setIdentifier("DUNE").setRevision(2));
		assertEquals("yao", revision.getAudit().getWho());
		assertEquals(AuditWhat.UPDATE, revision.getAudit().getWhat());
	}

	@Test
	void storeProcessing() {
		Import processing = new Import();
		processing.generateIdentifier();
		LocalDateTime date = LocalDateTime.of(2026, 12, 11, 8, 30);
		processing.setDate(date).setSucceed(false).setMessage("Fichier illisible");
		processing.setAudit(audit("kouassi", null).whatIsCreate());
		entityManager.persist(processing);
		entityManager.flush();
		entityManager.clear();

		Import stored = entityManager.find(Import.class, processing.getIdentifier());
		assertEquals(date, stored.getDate());
		assertFalse(stored.getSucceed());
		assertEquals("Fichier illisible", stored.getMessage());
		assertEquals("kouassi", stored.getAudit().getWho());
		// An unknown identifier gives null, as JPA find does, not an exception.
		assertNull(entityManager.find(Import.class, "NONE"));
	}

}
