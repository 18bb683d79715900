/*
 * A form for sharing a video: onEnter builds a translucent backdrop, a shade, an icon and title
 * and description fields, and registers the screen as a pause listener. Keys go first to whichever
 * field is active. Keys the field does not handle switch between the fields, start the upload with
 * both texts through PageController, or go back home. onReturn unregisters the listener and clears
 * the children that onEnter added.
 */
package unnamed;

import com.sonyericsson.fb.FbMIDlet;

import javax.microedition.lcdui.Image;

/**
 * The form for a video shared from another application: a title and a
 * description, then the upload (the video twin of PhotoUploadScreen).
 */
public final class VideoUploadScreen extends AppScreen implements PauseListener {
    private GrayShade shade = null;
    private AnimatedSprite icon = null;
    private InputField titleField;
    private InputField descriptionField;
    // The video file
    public String videoPath = "";

    public VideoUploadScreen(final Viewport viewport) {
        super(viewport, (byte) 0);
    }

    public final void onEnter() {
        this.dirty = true;
        // Entering again after the children exist only marks the screen dirty, so the fields and
        // their texts are not built twice.
        if (this.shade != null || this.icon != null) {
            return;
        }
        final TranslucentRect child;
        (child = new TranslucentRect(this.viewport, 16777215, this.viewport.width, this.viewport.height - SoftKeyBar.getInstance().getNodeHeight())).setDepth(20);
        // Positions are shifted left by 8, as are the literal offsets below; for example -20480 is
        // -80 shifted by 8.
        child.setPosition3D(this.viewport.minX << 8, this.viewport.minY << 8, -1);
        this.addChild((LayoutNode) child);
        this.shade = new GrayShade(this.viewport);
        this.addChild((LayoutNode) this.shade);
        final Image image = CanvasUtil.loadImage("/fb_icon.png");
        this.icon = new AnimatedSprite(this.viewport, image);
        this.addChild((LayoutNode) this.icon);
        this.titleField = new InputField(this.viewport, this.viewport.width - 68, Language.getString(195), 256, Fonts.text, null);
        this.titleField.setHint(Language.getString(195));
        this.addChild((LayoutNode) this.titleField);
        this.descriptionField = new InputField(this.viewport, this.viewport.width - 68, Language.getString(194), 1024, Fonts.text, null);
        this.descriptionField.setHint(Language.getString(194));
        this.addChild((LayoutNode) this.descriptionField);
        this.icon.setPosition(-20480, -33280);
        ((LayoutNode) this.titleField).setPosition(0, -7680);
        ((LayoutNode) this.descriptionField).setPosition(0, 3840);
        // The title field starts active, and onKeyPress reads this flag to choose which field gets
        // the keys.
        this.titleField.setActive(true);
        this.descriptionField.setActive(false);
        ((AppMidlet) FbMIDlet.getInstance()).addListener(this);
    }

    public final void onSoftKeyLeft() {
        SoftKeyBar.getInstance().show("", Language.getString(141), Language.getString(116));
    }

    public final void onKeyPress(final KeyState keyState) {
        // The active field sees the key first, and the screen acts only when the field does not
        // use it.
        final InputField focused = this.titleField.isActive() ? this.titleField : this.descriptionField;
        if (focused.handleKey(keyState)) {
            return;
        }
        // Key 4 activates the title and key 8 the description, so exactly one field is active
        // after either key.
        if (keyState.isActive(4) || keyState.isActive(8)) {
            final boolean onTitle = keyState.isActive(4);
            this.viewport.clearBuffers();
            this.titleField.setActive(onTitle);
            this.descriptionField.setActive(!onTitle);
        }
        else if (keyState.isActive(4194304) || keyState.isActive(16)) {
            this.viewport.clearBuffers();
            PageController.getInstance().uploadVideo(this.titleField.getText(), this.descriptionField.getText());
        }
        else if (keyState.isActive(8388608)) {
            this.viewport.clearBuffers();
            PageController.getInstance().reloadHome();
        }
    }

    /**
     * A pause with neither field edited leaves for the home page and returns true; once the user
     * has typed anything, the form is kept and false is returned.
     */
    public final boolean onPauseChanged(final boolean b) {
        if (b && !this.titleField.edited && !this.descriptionField.edited) {
            PageController.getInstance().showHomePage();
            return true;
        }
        return false;
    }

    public final void onReturn() {
        ((AppMidlet) FbMIDlet.getInstance()).removeListener(this);
        this.clearRecursive();
    }
}
