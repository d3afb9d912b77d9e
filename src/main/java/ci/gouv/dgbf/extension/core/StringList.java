/*
 * Collects strings in insertion order, with chainable adds and a comma-separated join.
 */
package ci.gouv.dgbf.extension.core;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * A list of strings, such as messages collected while validating.
 */
@Getter
public class StringList {

	protected final List<String> strings = new ArrayList<>();

	public StringList add(String string) {
		strings.add(string);
		return this;
	}

	public StringList addIfBlank(String value, String message) {
		// Adds the message, not the value, through add, so an overriding add can still filter it.
		return Core.isStringBlank(value) ? add(message) : this;
	}

	public StringList addIfNull(Object value, String message) {
		return value == null ? add(message) : this;
	}

	public boolean isListEmpty() {
		return strings.isEmpty();
	}

	public String stringify() {
		// An empty list gives an empty string.
		return String.join(", ", strings);
	}

}
