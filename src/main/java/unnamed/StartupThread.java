package unnamed;

final class StartupThread extends Thread {
	private final PageController owner;

	StartupThread(final PageController owner) {
		this.owner = owner;
	}

	public final void run() {
		if(PageController.isReady(owner)) {
			PageController.markBusy(owner);
			
            FqlStreamLoader loader;
	        (loader = new FqlStreamLoader(SessionHandler.getInstance())).priority = 25;
	        SyncScheduler.getInstance().addHandler(loader);

			PageController.resetDeferred(owner);

	        if(!PageController.isLoggedIn(owner)) { FriendsCacheUpdater.getInstance().start2(); }

	        UpgradeChecker.getInstance().check(owner);
	        PageController.scheduleSync(owner);

	        // save settings
	        try {
	        	Settings.getInstance().save();
	        } catch(final Exception ex) {}
		}
	}
}
