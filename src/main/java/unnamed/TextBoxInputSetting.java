package unnamed;

/**
 * Boolean setting record with id 23 that defaults to true.
 */
final class TextBoxInputSetting extends BooleanRecord {
	public TextBoxInputSetting(final Settings iSettings) {
		super(iSettings, 23);
	}

	public final boolean getDefaultValue() {
		return true;
	}
}
