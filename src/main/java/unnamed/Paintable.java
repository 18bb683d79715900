package unnamed;

/**
 * Told when something it shows has changed.
 */
public interface Paintable
{
	// Content changed: repaint
	public void paint();

	// Size changed: lay the content out again
	public void relayout();
}
