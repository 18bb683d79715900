package unnamed;

/**
 * A list row separating the sections of a list (the day of the messages
 * below it, the kind of the albums): its label, drawn over a lighter copy
 * one pixel lower, and a divider line across the screen at its bottom. The
 * selection does not stop on it.
 */
final class SectionHeader extends BaseWidget
{
	public ScrollingText topLabel;
	public ScrollingText bottomLabel;
	private TranslucentRect divider;
	// x of the label (24.8)
	private int column;

	SectionHeader(Viewport viewport, String label)
	{
		super(viewport);
		bottomLabel = new ScrollingText(viewport, label, Fonts.title, 0xffffff);
		bottomLabel.setAnchor(6);
		addChild(bottomLabel);
		topLabel = new ScrollingText(viewport, label, Fonts.title, 0x515151);
		topLabel.setAnchor(6);
		topLabel.setZOrderDepth(1);
		addChild(topLabel);
		divider = new TranslucentRect(viewport, 15461355, viewport.width, 1);
		addChild(divider);
		// Plus binds before the shift, so this is (minX + 4) << 8: a minX of 0 gives 1024, four
		// pixels in 24.8.
		column = viewport.minX + 4 << 8;
		refreshLabels();
	}

	// Lays the labels out again (after a change of font)
	public final void refreshLabels()
	{
		// The row height follows the label font plus 8 pixels, so a font change needs this call
		// again.
		setSize(owner.width, topLabel.getNodeHeight() + 8);
		topLabel.setMargins(column, 0);
		// The lighter copy sits one pixel (1 << 8) lower than the top label.
		bottomLabel.setMargins(column, 1 << 8);
	}

	public final void setLabels()
	{
		refreshLabels();
	}

	public final void setColumn(int x)
	{
		column = x;
		refreshLabels();
	}

	// Puts the divider at the bottom of the row
	public final void updateDivider()
	{
		divider.setSize(owner.width, 1);
		// Minus binds before the shift: a row height of 40 gives 19 << 8.
		divider.setMargins(0, getNodeHeight() / 2 - 1 << 8);
	}
}
