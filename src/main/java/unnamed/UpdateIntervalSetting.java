/*
 * Stores an index into Settings.getIntervals(); accepts only indexes inside that array, and the
 * default falls back to 0 when the configured default index is out of range.
 */
package unnamed;

final class UpdateIntervalSetting extends StoredInt
{
    public UpdateIntervalSetting(final Settings settings)
    {
        super(settings, 5);
    }

    public final int defaultValue()
    {
        return this.accepts(Settings.getDefaultIntervalIndex()) ? Settings.getDefaultIntervalIndex() : 0;
    }

    @Override
    public final boolean accepts(final int index)
    {
        return index >= 0 && index < Settings.getIntervals().length;
    }
}
