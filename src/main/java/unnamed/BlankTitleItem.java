package unnamed;

final class BlankTitleItem extends StoredSetting
{
    public BlankTitleItem(final Settings list) {
        super(list, 1);
    }
    
    public final String defaultValue() {
        return "";
    }
}
