/*
 * A boolean setting stored in record slot 0xc that defaults to false.
 */
package unnamed;

final class NetworkWarningSetting extends BooleanRecord
{

	public NetworkWarningSetting(Settings nvs)
	{
		super(nvs, 0xc);
	}

	public final boolean getDefaultValue()
	{
		return false;
	}
}
