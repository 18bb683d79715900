package unnamed;

final class EmptyLabel3 extends StoredSetting
{
	public EmptyLabel3(final Settings storage)
	{
		super(storage, 9);
	}

	public final String defaultValue()
	{
		return "";
	}
}
