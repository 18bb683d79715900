/*
 * A Group that reports the height of the upload page's content group while that group has
 * children, and its own Group height otherwise.
 */
package unnamed;

final class CountingLayout extends Group {
	private final UploadPage view;

	CountingLayout(final UploadPage view, final Viewport viewport)
	{
		super(viewport);
		this.view = view;
	}

	public final int getHeight() {
		if(view.contentGroup != null && view.contentGroup.children.size() > 0)
			return view.contentGroup.getHeight();
		// Falls back to the Group's own height when the content group is null or empty.
		return super.getHeight();
	}
}
