package unnamed;

final class DefaultFilterList extends StoredInt
{
    public DefaultFilterList(final Settings settings)
    {
        super(settings, 4);
    }

    public final int defaultValue()
    {
        return 0;
    }

    @Override
    public final boolean accepts(final int n)
    {
        return true;
    }
}
