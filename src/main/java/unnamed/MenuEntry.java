package unnamed;

/**
 * One row of a {@link MenuScreen}: the id handed to onItemChosen and its
 * checkbox row.
 */
final class MenuEntry
{
	final int kind;
	final CheckboxRow row;

	MenuEntry(int id, CheckboxRow row)
	{
		kind = id;
		this.row = row;
	}
}
