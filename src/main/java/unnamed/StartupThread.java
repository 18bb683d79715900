/*
 * Runs the deferred startup work once. The pending flag is cleared first, so a later run finds
 * nothing to do. It then registers a stream loader with the sync scheduler, starts the
 * controller's services, turns off friends-cache updates when offline, runs the upgrade check,
 * schedules the usage report, and saves settings.
 */
package unnamed;

final class StartupThread extends Thread {
	private final PageController owner;

	StartupThread(final PageController owner) {
		this.owner = owner;
	}

	public final void run() {
		if(PageController.isStartupPending(owner)) {
			PageController.clearStartupPending(owner);
			
            FqlStreamLoader loader;
	        (loader = new FqlStreamLoader(SessionHandler.getInstance())).priority = 25;
	        SyncScheduler.getInstance().addHandler(loader);

			PageController.startServicesOf(owner);

	        if(!PageController.onlineOf(owner)) { FriendsCacheUpdater.getInstance().disable(); }

	        UpgradeChecker.getInstance().check(owner);
	        PageController.scheduleUsageReport(owner);

	        // save settings
	        try {
	        	// A failed save is ignored, so startup is not interrupted.
	        	Settings.getInstance().save();
	        } catch(final Exception ex) {}
		}
	}
}
