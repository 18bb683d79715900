/*
 * Each run eases the progress bar toward the upload's current progress by retargeting the smoothed
 * value and moving the bar to its output.
 */
package unnamed;

/**
* A task used to update the upload progress.
*/

final class ProgressSyncer extends SmoothedValues {

	private final UploadPage uploader;

	ProgressSyncer(final UploadPage uploader, final Viewport viewport) {
		super(viewport);
		this.uploader = uploader;
	}

	public final void execute() {
		if(uploader.progressBar != null && uploader.upload != null) {
			if(this.getValues()[0] != uploader.upload.progress) {
				this.target[0] = uploader.upload.progress;
			}

			uploader.progressBar.moveTo(uploader.progressBar.targetX, indices[0]);
		}
	}
}
