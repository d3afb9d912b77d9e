/*
 * Extends the codable base with a mandatory name column. Setters for both code and name come from
 * Lombok, and identifier generation is unchanged.
 */
package ci.gouv.dgbf.extension.server.persistence.entity;

import ci.gouv.dgbf.extension.core.segregation.NamableByString;

import jakarta.persistence.Column;
import jakarta.persistence.MappedSuperclass;

import lombok.Getter;
import lombok.Setter;

@MappedSuperclass @Getter @Setter
public abstract class AbstractIdentifiableCodableNamable extends AbstractIdentifiableCodable implements NamableByString {

	@Column(name=COLUMN_NAME,nullable=false)
	public String name;
	
	public static final String FIELD_NAME = "name";
	
	public static final String COLUMN_NAME = "LIBELLE";
	
}
