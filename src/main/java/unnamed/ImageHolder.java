package unnamed;

import javax.microedition.lcdui.Image;

final class ImageHolder extends ImageHolderBase
{
	ImageHolder() { }

	// replaces image (when dimensions match)
	public final void replaceImage(Image image)
	{
		// match image dimensions
		if (image != null && this.image != null &&
			this.image.getHeight() == image.getHeight() && this.image.getWidth() == image.getWidth())
		{
			// A null image, a missing current image or any size difference leaves the old image in
			// place, so the holder's size never changes.
			this.image = image;
		}
	}
}

// end of file
