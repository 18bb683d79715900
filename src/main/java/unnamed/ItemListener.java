package unnamed;

/**
 * Told when a menu item is chosen.
 */
public interface ItemListener
{
	/**
	 * Called with the item that was chosen; the listener decides what the choice does.
	 */
	public void onItem(MenuItem item);
}
