package unnamed;

/**
 * A row as a scrolling list sees it: its view, an optional overlay drawn
 * above the other rows, whether the selection can stop on it and its height.
 */
public interface ListItem
{
	public Group getView();

	public Group getOverlay();

	public boolean isSelectable();

	public int getHeight();
}
