package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Row with a label and a checkbox icon; the listener is notified when the row is toggled.
 */
public final class CheckboxRow extends BaseWidget {

    /**
     * The text label
     */
    private ScrollingText label;

    /**
     * The checkbox icon
     */
    private AnimatedSprite checkIcon;

    /** Whether the item is selected or not */
    private boolean checked;

    /** Whether the row is highlighted */
    private boolean highlighted;

    /** Notified when the row is toggled */
    private CheckboxRowListener listener;

    /** Always set to true in the constructor */
    private boolean iconShown;

    /** icon for the unchecked state */
    private static final Image uncheckedImage = CanvasUtil.loadImage("/unchecked.png");

    /** icon for the checked state */
    private static final Image checkedImage = CanvasUtil.loadImage("/checked.png");


    /**
     * Set together with the base widget's state in setHighlighted.
     */
    public final boolean isHighlighted() {
        return this.highlighted;
    }

    /**
     * Creates the row
     *
     * @param viewport  The viewport containing this row
     * @param label     The text of this row
     * @param checked   true if the row is currently checked
     * @param listener  notified when the row is toggled
     */
    public CheckboxRow(Viewport viewport, String label, boolean checked, CheckboxRowListener listener) {
        super(viewport);
        this.listener = listener;

        this.highlighted = false;
        this.checked = checked;
        this.label = new ScrollingText(this.owner, label, Fonts.text, 0x515151);
        // Margins are fixed-point with 8 fractional bits. A 40-pixel label gives -((62 - 20) << 8)
        // = -10752, so a wider label is shifted left by less.
        this.label.setMargins(-((62 - (this.label.getNodeWidth() / 2)) << 8), 0);
        this.addChild(this.label);

        // generate appropriate icon
        this.iconShown = true;
        if (this.iconShown) {
            Image icon = (checked) ? checkedImage : uncheckedImage;

            // checkbox icon
            this.checkIcon = new AnimatedSprite(this.owner, icon);
            // The icon sits 82 pixels left and 1 pixel up, in the same 8-bit fixed-point units.
            this.checkIcon.setMargins(-(82 << 8), -(1 << 8));
            this.addChild(this.checkIcon);
        }
        // The height of 20 must match getRowHeight.
        this.setSize(196, 20);
    }


    /**
     * Consumes the select keys and notifies the listener
     *
     * @param keys mask of buttons pressed this frame
     */
    public final boolean handleKey(KeyState keys) {
        // All three keys are consumed, but only 16 and 4194304 notify the listener. 2097152 is
        // swallowed without a toggle.
        if (keys.isActive(2097152) || keys.isActive(4194304) || keys.isActive(16)) {
            // send event to listener
            boolean notify = false;
            if (keys.isActive(16) || keys.isActive(4194304)) notify = true;
            // The keys are released and ticked before the listener runs, so a callback that reads
            // the key state sees them released.
            keys.addReleased(2097152);
            keys.addReleased(4194304);
            keys.addReleased(16);
            keys.tick();
            // checked is not changed here. The icon only changes when setChecked is called.
            if (notify && this.listener != null) this.listener.onRowChanged(this);
            return true;
        }
        return false;
    }

    /**
     * Sets the image in the view and internally stored
     * @param state The new status of the checkbox
     */
    public final void setChecked(boolean state){
      // The image is swapped only when the state actually changes.
      if(state != this.checked){
        // update icon
        if(this.iconShown){
          Image icon = (state) ? checkedImage : uncheckedImage;
          this.checkIcon.setImage(icon);
        }

        this.checked = state;
      }
    }

    public final boolean isFocusable() {
        return true;
    }


    public final void setHighlighted(boolean enabled) {
        super.setHighlighted(enabled);
        this.highlighted = enabled;
        if (enabled) {
            // Highlighted rows draw white text. The other colour must stay equal to the one used
            // in the constructor.
            this.label.setTextColor(0xFFFFFF);
        } else {
            this.label.setTextColor(0x515151);
        }
    }

    public final int getRowHeight() {
        return 20;
    }
}
