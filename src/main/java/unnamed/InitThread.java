/*
 * Background thread that yields once, then has PageController open photo upload.
 */
package unnamed;

final class InitThread extends Thread {
	private final PageController owner;
	
	InitThread(final PageController owner) {
		this.owner = owner;
	}

	public final void run() {
		Thread.yield();
		PageController.openPhotoUpload(owner);
	}
}
