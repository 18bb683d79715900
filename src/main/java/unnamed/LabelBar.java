/*
 * A MenuButton built with the given label and width bounds, passing null as its last argument.
 */
package unnamed;

public final class LabelBar extends MenuButton
{
    public LabelBar(final Viewport viewport, final String label, final int minWidth, final int maxWidth)
    {
        super(viewport, label, minWidth, maxWidth, null);
    }
}
