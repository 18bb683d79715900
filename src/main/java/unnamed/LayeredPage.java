package unnamed;

/**
 * A page that a tab container stacks below its tab bar.
 */
public interface LayeredPage
{
	public void setLayer(int layer);

	// Moves the top of the content
	public void layoutForHeight(int top);
}
