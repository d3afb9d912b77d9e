/*
 * Static helpers read identifiers from these entities without null checks at the call site: a null
 * entity gives an empty string, and a null collection gives an empty list.
 */
package ci.gouv.dgbf.extension.server.persistence.entity;

import ci.gouv.dgbf.extension.core.segregation.GeneratableIdentifier;
import ci.gouv.dgbf.extension.core.segregation.Identifiable;
import ci.gouv.dgbf.extension.core.segregation.IdentifiableByString;

import jakarta.persistence.Column;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;

import java.util.Collection;
import java.util.Collections;

import lombok.Getter;
import lombok.Setter;

/**
 * Root mapped superclass whose string primary key is the only persisted field. The FIELD and
 * COLUMN constants name it for queries and mappings.
 */
@MappedSuperclass
@Getter @Setter
public abstract class AbstractIdentifiable implements IdentifiableByString,GeneratableIdentifier {
	
	@Column(name=COLUMN_IDENTIFIER) @Id
	public String identifier;
	
	public static String getIdentifier(AbstractIdentifiable identifiable) {
		return identifiable == null ? "" : identifiable.getIdentifier();
	}
	
	/**
	 * The mapped list comes from Stream.toList, so callers cannot modify the result, and the same
	 * is true of the empty list returned for null.
	 */
	public static Collection<String> getIdentifiers(Collection<? extends AbstractIdentifiable> identifiables) {
		return identifiables == null ? Collections.emptyList() : identifiables.stream().map(Identifiable::getIdentifier).toList();
	}
	
	public static final String FIELD_IDENTIFIER = "identifier";
	
	public static final String COLUMN_IDENTIFIER = "IDENTIFIANT";
	
	
}
