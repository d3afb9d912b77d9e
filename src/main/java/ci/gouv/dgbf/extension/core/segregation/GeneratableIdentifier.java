package ci.gouv.dgbf.extension.core.segregation;

import java.util.UUID;

/**
 * Something whose identifier can be generated.
 */
public interface GeneratableIdentifier {

	void setIdentifier(String identifier);

	/**
	 * Gives this instance a new unique identifier.
	 */
	default GeneratableIdentifier generateIdentifier() {
		setIdentifier(UUID.randomUUID().toString());
		return this;
	}

}
