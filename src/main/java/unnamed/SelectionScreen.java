/*
 * A message dialog. buildLayout wraps the title into a TextRow and places it in an ItemList over a
 * dialog background. handleEvent gives the list the keys first, and one of three key bits ends the
 * screen. onExit disposes the screen's own soft key bar and shows the shared bar again, undoing
 * showSoftKeys.
 */
package unnamed;

/**
 * A message with one button (errors, unsupported phone, session expired):
 * the select key, the left soft key or back closes it and tells the listener.
 */
public class SelectionScreen extends AppScreen
{
    public String title;
    protected SoftKeyBar softKeys = null;
    private SelectionScreenListener listener = null;
    private TextRow panel;
    private ItemList menu;

    public SelectionScreen(final Viewport viewport, final String title, final SelectionScreenListener listener) {
        super(viewport, (byte) 0);
        this.title = title;
        this.listener = listener;
        this.animated = true;
        this.transition = 4;
        this.exitStyle = 5;
    }

    public void buildLayout() {
        this.panel = new TextRow(this.viewport, this.title, Fonts.text, Fonts.text, 45, this.viewport.width - 70, true);
        this.panel.setScrollOffset(0);
        // Four lines or fewer use the smaller background and a frame 105 high; more lines use the
        // larger background and 211. The list is then moved up by half that height, 52 or 105
        // pixels.
        final boolean fewLines = this.panel.itemList.size() <= 4;
        final int frameHeight = fewLines ? 105 : 211;
        final DialogBackground shareDialog = fewLines ? new DialogBackground(this.viewport, (byte)0) : new DialogBackground(this.viewport);
        this.addChild((LayoutNode)shareDialog);
        this.menu = new ItemList(this.viewport, this.getDisplayItems());
        this.addChild((LayoutNode) this.menu.view);
        this.menu.attachPanel(this.panel);
        this.panel.setColumns(20);
        this.panel.setPosition(0, 3840);
        this.menu.view.setOffset(0, -(frameHeight / 2) << 8);
    }

    public final void clearChildren() {
        clearChildren(true);
    }

    public final void onStart() {
        onLoad();
    }

    protected void onLoad() {
    }

    public final void onSoftKeyLeft() {
        showSoftKeys();
    }

    // Shows the screen's own soft keys
    public void showSoftKeys() {
        if (this.softKeys == null) {
            this.softKeys = SoftKeyBar.create(this.viewport);
        }
        this.softKeys.setLabels("", Language.getString(145), "");
        SoftKeyBar.getInstance().setVisible(false);
        this.softKeys.show();
    }

    public final void onExit() {
        super.onExit();
        if (this.softKeys != null) {
            this.softKeys.dispose();
            this.softKeys = null;
        }
        SoftKeyBar.getInstance().setVisible(true);
    }

    public final void onReturn() {
        this.clearRecursive();
    }

    public void handleEvent(final KeyState keyState) {
        if (this.menu != null && this.menu.handleKey(keyState)) {
            return;
        }
        // The three key bits are marked released before the screen exits. onExit runs before the
        // listener is told, so the shared soft key bar is already visible again when it is.
        if (keyState.isActive(16) || keyState.isActive(4194304) || keyState.isActive(8388608)) {
            keyState.addReleased(16);
            keyState.addReleased(4194304);
            keyState.addReleased(8388608);
            keyState.tick();
            this.onExit();
            if (this.listener != null) {
                this.listener.onResult(this);
            }
        }
    }
}
