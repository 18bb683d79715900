/*
 * Bottom soft key bar: a background grid image with three white labels for the left, centre and
 * right keys. Access goes through the package-visible static instance. getInstance and its many
 * aliases throw until that field is set, and create builds a bar without storing it there. The
 * constructor anchors the bar at the viewport's maxY, lifts the labels by half the background
 * height, and leaves the bar hidden on layer 20000. show repositions it and makes it visible. Most
 * of the other public methods are alias names for setSoftKeys, show or detach.
 */
package unnamed;

public final class SoftKeyBar extends Panel {

	private ImageGridView background;
	private ScrollingText leftLabel;
	private ScrollingText centerLabel;
	private ScrollingText rightLabel;
	static SoftKeyBar instance = null;

	public static SoftKeyBar getInstance() {
		// Fails fast rather than returning null when no bar has been assigned.
		if(instance == null) { throw new RuntimeException("SoftKeyLayer.getInstance(): instance not created."); }
		return instance;
	}
	
	public static SoftKeyBar instance() {
		return getInstance();
	}

	public static SoftKeyBar get() {
		return getInstance();
	}

	public static SoftKeyBar getBar() {
		return getInstance();
	}

	public static SoftKeyBar getDefault() {
		return getInstance();
	}

	public static SoftKeyBar getLeftKey() {
		return getInstance();
	}

	public static SoftKeyBar getFont() {
		return getInstance();
	}

	public static SoftKeyBar create(Viewport vp) {
		// The result is not stored in instance, so getInstance still throws until instance is
		// assigned.
		return new SoftKeyBar(vp);
	}

	public final void show() {
		if (!isActive()) {
			getAllChildren();
		}

		// Re-anchored on every show, in case maxY has changed since construction.
		setPosition(0, owner.maxY << 8);
		setVisible(true);
	}

	public final void onClose() {
		clearRecursive();
	}

    SoftKeyBar (final Viewport vp) {
    	super(vp);
    	
    	leftLabel   = new ScrollingText(owner, "", Fonts.text, 0xffffff);      // left side
        centerLabel = new ScrollingText(owner, "", Fonts.title, 0xffffff);  // center
        rightLabel  = new ScrollingText(owner, "", Fonts.text, 0xffffff);      // right side
        
        background = new ImageGridView(owner, ResourceRegistry.find("SoftkeysBackground"));
        background.setScroll(owner.width, background.getRowCount());

        leftLabel.setDepth(6);
        centerLabel.setDepth(3);
        rightLabel.setDepth(10);
        // The background is given the largest depth value, 33, and the labels 3, 6 and 10.
        background.setDepth(33);

        addChild(background);
        addChild(leftLabel);
        addChild(centerLabel);
        addChild(rightLabel);

        setPosition(0, owner.maxY << 8);

        background.setMargins(0, 0);
        // Lifting the labels by half the background height centres them vertically on the bar.
        centerLabel.setMargins(0, -((background.getNodeHeight() / 2) << 8));
        // Left and right labels sit 4 pixels in from each edge; with halfWidth 120 that is 116
        // pixels either side of centre.
        leftLabel.setMargins(-((owner.halfWidth - 4) << 8), -((background.getNodeHeight() / 2) << 8));
        rightLabel.setMargins((owner.halfWidth - 4) << 8, -((background.getNodeHeight() / 2) << 8));
        
        setVisible(false);
        // Layer 20000 is meant to keep the bar above page content.
        setLayer(20000);
        
        terminate();
    }

    public final void execute() { }

    public final void setLeftText   (String text) { leftLabel.setText(text); }
    public final void setCenterText (String text) { centerLabel.setText(text); }
    public final void setRightText  (String text) { rightLabel.setText(text); }

    public final void setSoftKeys   (String left, String center, String right) {
    	// Labels are set in the order left, centre, right.
    	setLeftText(left); setCenterText(center); setRightText(right);
    }
    
    public final void setLabels(String left, String center, String right) { setSoftKeys(left, center, right); }
    public final void setKeyLabels(String left, String center, String right) { setSoftKeys(left, center, right); }
    public final void setLabel(String left, String center, String right) { setSoftKeys(left, center, right); }
    public final void start(String left, String center, String right) { setSoftKeys(left, center, right); }

    public final void show(String left, String center, String right) {
    	setSoftKeys(left, center, right);
    	show();
    }

    public final void setLeftLabel  (String text) { setLeftText(text); }
    public final void setCenterLabel(String text) { setCenterText(text); }
    public final void setRightLabel (String text) { setRightText(text); }

    // One label: the centre (select) key
    public final void setLabel(String text) { setCenterText(text); }
    public final void announce(String text) { setCenterText(text); }

    // OptionsDialog's name for show(): its own bar or the page's bar comes back
    public final void clear() { show(); }

    // The screens' name for show(): the bar comes back after a dialog's own bar
    public final void hide() { show(); }
    /**
     * Enabling only toggles visibility; the label texts are kept.
     */
    public final void setEnabled(boolean enabled) { setVisible(enabled); }
    /**
     * close and dispose both detach the bar.
     */
    public final void close() { detach(); }
    public final void dispose() { detach(); }

    public final void initialize() { open(); }
    public final void layout() { show(); }

    public final void onEvent(KeyState key) { }
    
    /**
     * The bar's height is its background's height, which GrayShade subtracts from the viewport.
     */
    public final int getNodeHeight() { return background.getNodeHeight(); }
}
