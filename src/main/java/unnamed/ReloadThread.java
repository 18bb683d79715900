/*
 * Background thread that yields once, then has PageController open video upload.
 */
package unnamed;

final class ReloadThread extends Thread {
	private final PageController owner;
	
	ReloadThread(final PageController owner) {
		this.owner = owner;
	}

	public final void run() {
		Thread.yield();
		PageController.openVideoUpload(owner);
	}
}
