package unnamed;

/**
 * A row of an {@link ItemList}: laid out by its {@link ItemLayout}, focused
 * by the list and given the keys while focused.
 */
public interface ListRow extends ListItem
{
	public int getNodeHeight();

	// The node the layout positions
	public Group getItem();

	// Second node positioned with the item (drawn above it), or null
	public Group getAllChildren();

	public boolean isFocusable();

	// True when the key was used
	public boolean handleKey(KeyState keys);

	public void setFocused(boolean focused);

	public void setActive(boolean active);
}
