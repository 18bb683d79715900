package unnamed;

/**
 * One option of an {@link OptionsDialog}: its id and its menu item.
 */
final class OptionEntry
{
	final int id;
	final MenuItem item;

	/**
	 * Both fields are fixed once the entry is built.
	 */
	OptionEntry(int id, MenuItem item)
	{
		this.id = id;
		this.item = item;
	}
}
