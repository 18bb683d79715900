package unnamed;

/**
 * A profile detail row: the name of the field in bold and its value below,
 * wrapped to the width of the screen. The selection does not stop on it.
 */
final class InfoRow extends BaseWidget
{
	private ScrollingText label;
	private ScrollingText value;

	InfoRow(Viewport viewport, String label, String value)
	{
		super(viewport);

		int width = viewport.width - 16;
		this.label = new ScrollingText(viewport, label, Fonts.title, 0x515151);
		this.label.setAnchor(6);
		this.label.setClipWidth(width);
		addChild(this.label);

		this.value = new ScrollingText(viewport, value, Fonts.text, 0x333333);
		this.value.setAnchor(6);
		this.value.setClipWidth(width);
		this.value.setWrap(true);
		addChild(this.value);

		int labelHeight = this.label.getNodeHeight();
		int valueHeight = this.value.getNodeHeight();
		// 8 px of padding, 4 above and 4 below; for example, label 14 and value 30 give height 52,
		// top -22, label centre -15, value centre 7.
		int height = labelHeight + valueHeight + 8;
		// Shifts the sum: (minX + 8) << 8.
		int left = viewport.minX + 8 << 8;
		int top = -height / 2 + 4;
		this.label.setMargins(left, top + labelHeight / 2 << 8);
		this.value.setMargins(left, top + labelHeight + valueHeight / 2 << 8);
		setSize(viewport.width, height);
	}
}
