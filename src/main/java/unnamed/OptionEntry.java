package unnamed;

/**
 * One option of an {@link OptionsDialog}: its id and its menu item.
 */
final class OptionEntry
{
	final int id;
	final MenuItem item;
	// The same item, under the name MainMenu uses
	final MenuItem option;

	OptionEntry(int id, MenuItem item)
	{
		this.id = id;
		this.item = item;
		this.option = item;
	}
}
