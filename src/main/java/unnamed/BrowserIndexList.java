package unnamed;

final class BrowserIndexList extends StoredInt
{
    public BrowserIndexList(final Settings settings)
    {
        super(settings, 5);
    }

    public final int defaultValue()
    {
        return this.accepts(Settings.getBrowserIndex()) ? Settings.getBrowserIndex() : 0;
    }

    @Override
    public final boolean accepts(final int n)
    {
        return n >= 0 && n < Settings.getBrowserIndexes().length;
    }
}
