/*
 * Abstract type that adds no members of its own to SettingsStore.
 */
package unnamed;

public abstract class BaseView extends SettingsStore {
}
