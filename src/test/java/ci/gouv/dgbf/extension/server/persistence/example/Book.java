package ci.gouv.dgbf.extension.server.persistence.example;

import ci.gouv.dgbf.extension.server.persistence.entity.AbstractIdentifiableCodableNamable;

import jakarta.persistence.Entity;

import lombok.NoArgsConstructor;

/**
 * A caller's entity: a book with a code and a name.
 */
@Entity @NoArgsConstructor
public class Book extends AbstractIdentifiableCodableNamable {

	/**
	 * The identifier is left unset here; Example.book calls generateIdentifier after constructing.
	 */
	public Book(String code, String name) {
		this.code = code;
		this.name = name;
	}

	@Override
	public String toString() {
		return String.format("%s(%s)", code, name);
	}

}
