/*
 * Keeps one NotificationsFetcher, at priority 25, registered with SyncScheduler while Settings
 * does not disable notifications. The constructor applies the current setting, then registers this
 * object as a MainMenu listener.
 */
package unnamed;

public final class AdController implements MenuListener {
    private NotificationsFetcher adView = null;

    public AdController() {
        this.onSettingsChanged();
        MainMenu.getInstance().addListener(this);
    }

    public final void onSettingsChanged() {
        boolean disabled = Settings.getInstance().isNotificationsDisabled();
        // Acts only when the setting and the handler state disagree, so repeated calls never add a
        // second handler or remove one twice.
        if (this.adView == null && !disabled) {
            this.adView = new NotificationsFetcher(null, true, false);
            this.adView.priority = 25;
            SyncScheduler.getInstance().addHandler(this.adView);
        } else if (this.adView != null && disabled) {
            SyncScheduler.getInstance().removeHandler(this.adView);
            this.adView = null;
        }
    }
}
