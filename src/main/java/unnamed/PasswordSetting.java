/*
 * Stored setting with id 9 that defaults to the empty string.
 */
package unnamed;

final class PasswordSetting extends StoredSetting
{
	public PasswordSetting(final Settings storage)
	{
		super(storage, 9);
	}

	public final String defaultValue()
	{
		return "";
	}
}
