/*
 * A StoredInt kept in settings under 4, defaulting to 0 and accepting every int value.
 */
package unnamed;

final class StatusSetting extends StoredInt
{
    public StatusSetting(final Settings settings)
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
