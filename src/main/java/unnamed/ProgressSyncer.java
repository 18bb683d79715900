package unnamed;

/**
* A task used to update the upload progress.
*/

final class ProgressSyncer extends TweenTask {

	private final ResultListener2 uploader;

	ProgressSyncer(final ResultListener2 uploader, final Viewport viewport) {
		super(viewport);
		this.uploader = uploader;
	}

	public final void run() {
		if(uploader.progressBar != null && uploader.upload != null) {
			if(this.getTargets()[0] != uploader.upload.getState().progress) {
				this.targets[0] = uploader.upload.getState().progress;
			}

			uploader.progressBar.moveTo(((LayoutNode)uploader.progressBar).targetX, values[0]);
		}
	}
}
