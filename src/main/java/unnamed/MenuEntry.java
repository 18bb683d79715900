package unnamed;

/**
 * One row of a {@link MenuScreen}: the id handed to onItemChosen and its
 * checkbox row.
 */
final class MenuEntry
{
	final int kind;
	final CheckboxRow payload;
	// The same row, under the name LanguageChooser uses
	final CheckboxRow label;

	MenuEntry(int id, CheckboxRow row)
	{
		kind = id;
		payload = row;
		label = row;
	}
}
