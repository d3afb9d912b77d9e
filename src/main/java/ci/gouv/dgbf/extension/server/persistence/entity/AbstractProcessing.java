/*
 * Records one processing run: its date, whether it succeeded, and a message. Each column is
 * non-null and updatable=false, so the persistence provider writes these values on insert and
 * leaves them out of later updates. Setters chain through Lombok.
 */
package ci.gouv.dgbf.extension.server.persistence.entity;

import jakarta.persistence.Column;
import jakarta.persistence.MappedSuperclass;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@MappedSuperclass
@Getter @Setter @Accessors(chain=true)
public abstract class AbstractProcessing extends AbstractIdentifiable {

	@Column(nullable=false,name=COLUMN_DATE,updatable=false)
	public LocalDateTime date;
	
	@Column(nullable=false,name=COLUMN_SUCCEED,updatable=false)
	public Boolean succeed;
	
	@Column(nullable=false,name=COLUMN_MESSAGE,updatable=false)
	public String message;
	
	public static final String FIELD_DATE = "date";
	public static final String FIELD_SUCCEED = "succeed";
	public static final String FIELD_MESSAGE = "message";
	
	
	public static final String COLUMN_DATE = "DATE_";
	public static final String COLUMN_SUCCEED = "REUSSI";
	public static final String COLUMN_MESSAGE = "MESSAGE";
	
}
