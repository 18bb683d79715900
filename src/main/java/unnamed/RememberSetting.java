/*
 * Boolean setting stored under record id 7, true by default.
 */
package unnamed;

final class RememberSetting
extends BooleanRecord {
    public RememberSetting(SettingsStore settings) {
        super(settings, 7);
    }

    @Override
    public final boolean getDefaultValue() {
        return true;
    }
}
