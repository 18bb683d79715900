/*
 * Pixmap whose refresh reads its first pixel value and passes its magnitude to the owner's
 * highlight bar as an offset.
 */
package unnamed;

final class SliceRenderer extends PixmapBase
{
	private final ProfileBar owner;

	SliceRenderer(ProfileBar owner, Viewport screenVp)
	{
		super(screenVp);

		this.owner = owner;
	}
	
	public final void refresh()
	{
		int nowByte = super.pixels[0];
		
		if(nowByte < 0)
		{
			// Equals -nowByte: -3 gives 255 - 252 = 3.
			nowByte = 0xFF - (nowByte + 0xFF);
		}
		
		ProfileBar.getHighlightBar(this.owner).setOffset(nowByte);
	}
}
