package unnamed;

/**
 * Told by an {@link ItemList} about changes of its items and focus.
 */
public interface Scrollable
{
	// Items were added or removed
	public void onChanged(ItemList list);

	public void onShown();

	// The selection moved; focused tells whether the list has the focus
	public void onFocusChanged(boolean focused);

	// Scrolls by pixels (back when negative) keeping the selection; false when the rows cannot move
	public boolean scrollBy(int pixels);

	// Lays the rows out again (a row changed its height)
	public void layout();
}
