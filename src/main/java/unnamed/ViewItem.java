package unnamed;

final class ViewItem extends BooleanRecord
{

	public ViewItem(Settings nvs)
	{
		super(nvs, 0xc);
	}

	public final boolean getDefaultValue()
	{
		return false;
	}
}
