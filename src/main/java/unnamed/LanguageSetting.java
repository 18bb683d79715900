/*
 * Language setting stored in setting slot 13, defaulting to a two-space string.
 */
package unnamed;

final class LanguageSetting extends StoredSetting
{
    public LanguageSetting(Settings owner)
    {
        super(owner, 13);
    }

    public final String defaultValue()
    {
        return "  ";
    }

    public final boolean applyValue(String value)
    {
        // Accepts any value of at least two characters and rejects null.
        if (value != null && value.length() >= 2)
            return true;
        return false;
    }
}

// end of file
