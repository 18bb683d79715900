package unnamed;

/**
 * Places the items of a list and moves the selection for the keys it handles.
 */
public interface ItemLayout
{
	/**
	 * Called after setLayout, after a removal and from layout(); must place every item.
	 */
	public void layoutAll(ItemHost items);

	// Places the last item only (after an append)
	public void layoutLastRow(ItemHost items);

	// True when the key was handled
	public boolean handleKeyEvent(KeyState keys, ItemHost items);
}
