/*
 * A confirmation prompt on layer 10000 that listens for viewport size changes between attach and
 * destroy. It refreshes on each update, showing only while the viewport height is 200 and keeping
 * its scroll bar centred.
 */
package unnamed;

public final class RoamingPrompt extends ConfirmPrompt implements SizeListener {
    public RoamingPrompt(Context context, String dialogTitle, FlagListener flagListener) {
        super(context, dialogTitle, flagListener);
        transition = 0;
        exitStyle = 0;
    }

    public final void onAttach() {
        super.onAttach();
        setLayer(10000);
        setPosition(10000);
        refresh();
        owner.addListener(this);
    }

    public final void handleKey(KeyState keyState) {
        super.handleKey(keyState);
        // Key buffers are cleared after the prompt handles each key.
        owner.clearBuffers();
    }

    public final void destroy() {
        owner.removeListener(this);
        super.destroy();
    }

    public final void onUpdate() {
        super.onUpdate();
        refresh();
    }

    protected final void onItemAction(int state) {
        super.onItemAction(state);
        // Action 1 shows the prompt and 0 hides it, until the next refresh applies the height
        // rule.
        if (state == 1) {
            setVisible(true);
            return;
        }
        if (state == 0) {
            setVisible(false);
        }
    }

    public final void refresh() {
        if (((Viewport) owner).height == 200) {
            setVisible(true);
        } else {
            setVisible(false);
        }
        scrollBar.setCenter(((Viewport) owner).halfWidth, ((Viewport) owner).halfHeight);
    }
}
