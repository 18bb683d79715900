/*
 * Modal screen that shows a message in a dialog and reports a yes or no answer to a
 * ResultCallback. onEnter builds the text row, picks a short or tall background from the message's
 * line count and centres the item list. onKeyPress gives the list the first chance at each key and
 * otherwise maps keys to a true or false result, delivered after the screen exits.
 */
package unnamed;

public class ConfirmScreen extends AppScreen
{
    private TextRow panel;
    private ItemList menu;
    private ResultCallback listener = null;
    private SoftKeyBar dialog = null;
    private String message;
    
    public ConfirmScreen(final Viewport viewport, final String message, final ResultCallback listener) {
        super(viewport, (byte) 0);
        this.message = message;
        this.listener = listener;
        this.animated = true;
        this.transition = 4;
        this.exitStyle = 5;
    }
    
    public void onEnter() {
        this.panel = new TextRow(this.viewport, this.message, Fonts.text, Fonts.text, 45, this.viewport.width - 70, true);
        this.panel.setScrollOffset(0);
        this.resetLayout();
        this.dialog = null;
        // Four or fewer lines use the compact background and a frame height of 105; more lines use
        // 211.
        final boolean fewLines = this.panel.itemList.size() <= 4;
        final int frameHeight = fewLines ? 105 : 211;
        final DialogBackground shareDialog = fewLines ? new DialogBackground(this.viewport, (byte)0) : new DialogBackground(this.viewport);
        this.addChild((LayoutNode)shareDialog);
        this.menu = new ItemList(this.viewport, this.getDisplayItems());
        this.addChild((LayoutNode) this.menu.view);
        this.menu.attachPanel(this.panel);
        this.panel.setColumns(20);
        this.panel.setPosition(0, 3840);
        // Shifts the list up by half the frame height in fixed-point units: 105 gives -(52) << 8 =
        // -13312, and 211 gives -(105) << 8 = -26880.
        this.menu.view.setOffset(0, -(frameHeight / 2) << 8);
    }
    
    public final void onExit() {
        this.dirty = true;
        super.onExit();
        if (this.dialog != null) {
            this.dialog.dispose();
            this.dialog = null;
        }
        SoftKeyBar.getInstance().hide();
    }
    
    public final void onReturn() {
        this.clearRecursive();
    }
    
    /**
     * The soft key bar is created on the first press and reused on later ones; onExit disposes it.
     */
    public final void onSoftKeyLeft() {
        if (this.dialog == null) {
            this.dialog = SoftKeyBar.create(this.viewport);
        }
        this.dialog.show("", Language.getString(145), Language.getString(128));
        SoftKeyBar.getInstance().setVisible(false);
        this.dialog.hide();
    }
    
    public void onKeyPress(final KeyState keyState) {
        if (this.menu.handleKey(keyState)) {
            return;
        }
        // The keys are marked released and the state is ticked before onExit, and the listener is
        // called only after the screen has exited.
        if (keyState.isActive(4194304) || keyState.isActive(16)) {
            keyState.addReleased(4194304);
            keyState.addReleased(16);
            keyState.tick();
            this.onExit();
            if (this.listener != null) {
                this.listener.onResult(true, this);
            }
        }
        else if (keyState.isActive(8388608)) {
            keyState.addReleased(8388608);
            keyState.tick();
            this.onExit();
            if (this.listener != null) {
                this.listener.onResult(false, this);
            }
        }
    }
}
