/*
 * Screen for captioning and uploading one photo. onEnter builds the layout once. The first paint
 * after each entry starts a worker thread that reads the file at photoPath, scales it into a 205
 * by 156 JPEG and places the preview, frame and caption below it. Confirming hands the caption to
 * PageController for upload, and cancelling reloads home. The screen registers as a pause listener
 * on entry and deregisters on return, and the session context is started on pause and stopped on
 * exit.
 */
package unnamed;

import com.sonyericsson.fb.FbMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

public final class PhotoUploadScreen extends AppScreen implements PauseListener, Runnable {
    private GrayShade shade = null;
    private AnimatedSprite iconSprite = null;
    private AnimatedSprite previewSprite = null;
    private ImageGridView previewFrame = null;
    private TextRow captionLabel;
    private InputField captionField;
    private Thread worker;
    private boolean started;
    private final int previewWidth;
    /**
     * Path opened through the file connection API; when empty, no preview is loaded.
     */
    public String photoPath = "";

    public PhotoUploadScreen(final Viewport viewport) {
        super(viewport, (byte) 0);
        this.previewWidth = viewport.width - 20;
    }

    public final void onEnter() {
        this.dirty = true;
        this.worker = null;
        this.started = false;
        // The nodes survive re-entry, so only the flags are reset when any of them already exists.
        if (this.shade != null || this.previewSprite != null || this.previewFrame != null || this.iconSprite != null) {
            return;
        }
        // The translucent backdrop covers the viewport minus the soft key bar and sits at the
        // viewport's minimum corner, converted to fixed-point units.
        final TranslucentRect child;
        (child = new TranslucentRect(this.viewport, 16777215, this.viewport.width, this.viewport.height - SoftKeyBar.getInstance().getNodeHeight())).setDepth(20);
        child.setPosition3D(this.viewport.minX << 8, this.viewport.minY << 8, -1);
        this.addChild((LayoutNode) child);
        this.shade = new GrayShade(this.viewport);
        this.addChild((LayoutNode) this.shade);
        (this.previewSprite = new AnimatedSprite(this.viewport)).setDepth(20);
        this.addChild((LayoutNode) this.previewSprite);
        (this.previewFrame = new ImageGridView(this.viewport, ResourceRegistry.find("UploadPhotoSquare"))).setScroll(206, 157);
        this.previewFrame.setDepth(20);
        this.addChild((LayoutNode) this.previewFrame);
        final Image image = CanvasUtil.loadImage("/fb_icon.png");
        this.iconSprite = new AnimatedSprite(this.viewport, image);
        this.addChild((LayoutNode) this.iconSprite);
        (this.captionLabel = new TextRow(this.viewport, Language.getString(78), Fonts.text, Fonts.text, 10, this.previewWidth, true)).setScrollOffset(16777215);
        this.captionLabel.setDepth(0);
        this.captionLabel.setColumns(6);
        this.addChild((LayoutNode) this.captionLabel);
        this.captionField = new InputField(this.viewport, this.viewport.width - 68, "", 1024, Fonts.text, null);
        if (Fonts.isDark()) {
            this.captionField.setInputMode(0);
            this.captionField.setHint(Language.getString(78));
        }
        this.addChild((LayoutNode) this.captionField);
        // Positions are fixed-point with 8 fractional bits, and the frame is placed one unit less
        // than the preview sprite on both axes.
        this.previewSprite.setPosition(-26368, -33280);
        this.previewFrame.setPosition(-26369, -33281);
        this.iconSprite.setPosition(-20480, -33280);
        this.captionLabel.setPosition(7168, 14336);
        ((LayoutNode) this.captionField).setPosition(0, 19456);
        this.captionField.setActive(true);
        ((AppMidlet) FbMIDlet.getInstance()).addListener(this);
        this.setState(1999);
    }

    public final void run() {
        Thread.yield();
        final String photoPath = this.photoPath;
        Image image = null;
        if (photoPath.length() > 0) {
            InputStream openInputStream = null;
            Connection source = null;
            try {
                final FileConnection fileConnection = (FileConnection) Connector.open(photoPath);
                source = fileConnection;
                openInputStream = fileConnection.openInputStream();
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Any read or scaling failure leaves image null, so the default layout is kept.
                SimpleHttpClient.scaleJpeg(openInputStream, byteArrayOutputStream, 205, 156, true);
                image = Image.createImage(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
            }
            catch (IOException ex) {
            }
            catch (MediaException ex2) {
            }
            finally {
                try {
                    if (openInputStream != null) {
                        openInputStream.close();
                    }
                }
                catch (IOException ex3) { }
                try {
                    if (source != null) {
                        source.close();
                    }
                }
                catch (IOException ex4) { }
            }
        }
        // 156 is the preview height used when no image loads, the same as the height of the
        // scaling box.
        int n = 156;
        if (image != null) {
            this.previewSprite.setImage(image);
            final int width = image.getWidth();
            n = image.getHeight();
            // The frame is sized one pixel larger than the scaled image in each dimension.
            this.previewFrame.setScroll(width + 1, n + 1);
        }
        // place the text below the preview
        final int y = -33280 + (n << 8) + 7680;
        // With the default height of 156, -33280 + (156 << 8) + 7680 = 14336, the same y that
        // onEnter uses, and the field goes 5120 lower at 19456.
        this.captionLabel.setPosition(7168, y);
        ((LayoutNode) this.captionField).setPosition(0, y + 5120);
        // Clearing worker marks the load as done. started stays true, so paint starts no other
        // thread until the next onEnter.
        this.worker = null;
    }

    public final void onSoftKeyLeft() {
        SoftKeyBar.getInstance().show("", Language.getString(141), Language.getString(116));
    }

    public final void onKeyPress(final KeyState keyState) {
        if (this.captionField.handleKey(keyState)) {
            return;
        }
        // The caption is read when the user confirms, and the session context is stopped after the
        // upload request is made.
        if (keyState.isActive(4194304) || keyState.isActive(16)) {
            this.viewport.clearBuffers();
            PageController.getInstance().uploadPhoto(this.captionField.getText());
            ((AppMidlet) FbMIDlet.getInstance()).session.context.stop();
        }
        else if (keyState.isActive(8388608)) {
            this.viewport.clearBuffers();
            PageController.getInstance().reloadHome();
        }
    }

    public final boolean onPauseChanged(final boolean b) {
        // Pausing before the caption was edited abandons the screen for the home page and reports
        // the pause as handled by returning true.
        if (b && !this.captionField.edited) {
            ((AppMidlet) FbMIDlet.getInstance()).session.context.stop();
            PageController.getInstance().showHomePage();
            return true;
        }
        return false;
    }

    public final void onExit() {
        ((AppMidlet) FbMIDlet.getInstance()).session.context.stop();
        super.onExit();
    }

    public final void onReturn() {
        ((AppMidlet) FbMIDlet.getInstance()).removeListener(this);
        this.clearRecursive();
    }

    public final void onPause() {
        ((AppMidlet) FbMIDlet.getInstance()).session.context.start();
        super.onPause();
    }

    public final void paint(final Graphics graphics) {
        super.paint(graphics);
        // Starting the thread from paint defers the file load until the screen has been drawn
        // once, and started limits it to one thread per entry.
        if (!this.started && this.photoPath != null) {
            this.started = true;
            (this.worker = new Thread(this)).start();
        }
    }
}
