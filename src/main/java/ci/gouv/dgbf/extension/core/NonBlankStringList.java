package ci.gouv.dgbf.extension.core;

/**
 * A list of strings that keeps only the non-blank ones.
 */
public class NonBlankStringList extends StringList {

	@Override
	public StringList add(String string) {
		return Core.isStringBlank(string) ? this : super.add(string);
	}

}
