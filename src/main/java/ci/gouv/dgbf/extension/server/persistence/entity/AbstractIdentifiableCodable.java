/*
 * Adds a unique, non-null code column to the identifiable base and lets that code drive identifier
 * generation.
 */
package ci.gouv.dgbf.extension.server.persistence.entity;

import ci.gouv.dgbf.extension.core.segregation.CodableByString;
import ci.gouv.dgbf.extension.core.segregation.GeneratableIdentifier;

import jakarta.persistence.Column;
import jakarta.persistence.MappedSuperclass;

import lombok.Getter;
import lombok.Setter;

@MappedSuperclass @Getter @Setter
public abstract class AbstractIdentifiableCodable extends AbstractIdentifiable implements CodableByString {

	@Column(name=COLUMN_CODE,unique=true,nullable=false)
	public String code;
	
	// The code, when present, is used as the identifier
	@Override
	public GeneratableIdentifier generateIdentifier() {
		// Example: code "DEP01" gives identifier "DEP01". A null, empty or whitespace-only code
		// falls back to the inherited generator.
		if(code != null && !code.isBlank()) {
			setIdentifier(code);
			return this;
		}
		return super.generateIdentifier();
	}
	
	public static final String FIELD_CODE = "code";
	
	public static final String COLUMN_CODE = "CODE";
	
}
