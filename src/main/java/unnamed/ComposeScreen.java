/*
 * Status composer: a collapsed text input with a hint that posts its text as a status update, then
 * reloads the stream and refreshes the screen. pendingTask holds the one request in flight, so no
 * second post starts until both the update and the reload finish or fail.
 */
package unnamed;

public final class ComposeScreen extends BaseWidget implements IntCallback, RequestStatusListener {
    private TextInputPanel composer;
    private Request pendingTask;

    public ComposeScreen(Viewport viewport) {
        super(viewport);
        this.bindSoftKeys(SoftKeyBar.getInstance(), Language.getString(136));
        this.composer = new TextInputPanel(this.viewport, this.viewport.width, Language.getString(113), "", 256, Fonts.text, Fonts.text, 1);
        this.composer.setExpanded(false, 1);
        ((LayoutNode)this.composer).setMargins(0, -2560);
        this.addChild(this.composer);
        this.setSize(this.viewport.width, 50);
    }

    public final boolean handleKey(KeyState key) {
        boolean handled = false;
        // Key codes 1 and 2 go to the input only when it holds text and are then consumed; with
        // empty text they stay unhandled.
        if(!key.isPressed(1) && !key.isPressed(2)) {
            handled = this.composer.handleKey(key);
        }
        else {
            String text = this.composer == null ? "" : this.composer.getText();
            if(text.length() == 0) {
            }
            else {
                this.composer.handleKey(key);
                handled = true;
            }
        }

        // posts the typed text unless it is empty or still the hint
        String text;
        if(!handled && key.isPressed(16) && (text = this.composer == null ? "" : this.composer.getText()).length() > 0
                && text.compareTo(Language.getString(113)) != 0 && this.pendingTask == null) {
            this.clearComposer();
            if(text != null) {
                this.pendingTask = new StatusUpdateRequest(this, text);
                SessionHandler.getInstance().addRequest(this.pendingTask);
            }
        }

        return handled;
    }

    public final boolean isFocusable() {
        return true;
    }

    public final void onFocusChange(boolean focused) {
        super.onFocusChange(focused);
        this.composer.onFocusChange(focused);
        if(focused) {
            SoftKeyBar.getInstance().setLabels(Language.getString(130), Language.getString(136), Language.getString(115));
            return;
        }

        // Losing focus puts the hint back as the displayed text.
        this.composer.applyText(Language.getString(113), true);
    }

    public final void onChanged(int state) {
    }

    public final void setActive(boolean active) {
        ((LayoutNode)this.composer).setVisible(active);
        super.setActive(active);
    }

    public final void onFailed(Request task) {
        if(task == this.pendingTask) {
            this.pendingTask = null;
        }
    }

    public final void onLoaded(Request task) {
        if(task == this.pendingTask) {
            this.pendingTask = null;
        }

        // A nonzero code ends the chain without reloading or refreshing.
        if(task.getCode() != 0) {
            return;
        }

        if((task instanceof StatusUpdateRequest)) {
            // A successful post queues a stream reload, which keeps pendingTask busy until it
            // completes.
            this.pendingTask = new FqlStreamLoader(this);
            SessionHandler.getInstance().addRequest(this.pendingTask);
            return;
        }

        if((task instanceof FqlStreamLoader)) {
            PageController.getInstance().refreshScreen();
        }
    }

    /**
     * Empties the text and then shows the hint, which handleKey refuses to post.
     */
    public final void clearComposer() {
        if(this.composer != null) {
            this.composer.setText("");
            this.composer.applyText(Language.getString(113), true);
        }
    }

    public final void resetComposer() {
        if(this.composer != null) {
            this.composer.cancelEditing();
        }
    }
}
