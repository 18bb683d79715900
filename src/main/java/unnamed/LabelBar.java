package unnamed;

public final class LabelBar extends MenuButton
{
    public LabelBar(final Viewport viewport, final String s, final int n, final int n2)
    {
        super(viewport, s, n, n2, null);
    }
}
