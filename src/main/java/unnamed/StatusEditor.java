/*
 * Wraps one TextInputWidget as a status box whose input focus follows highlighting, and chains
 * requests through SessionHandler. When a StatusUpdateRequest loads with code 0 it queues an
 * FqlStreamLoader that reports back here, and when that loader loads it asks PageController to
 * refresh the screen. pendingUpdate holds the queued loader and is cleared when that loader
 * succeeds or fails.
 */
package unnamed;

/**
 * The status box of the stand-by feed ("What's on your mind?"); the feed
 * sends the typed text, the box reloads the own status when it is posted.
 */
public final class StatusEditor extends BaseWidget implements RequestStatusListener {
    public TextInputWidget input;
    public Request pendingUpdate;
    public boolean highlighted;

    public StatusEditor(Viewport viewport) {
        this(viewport, viewport.width - 9);
    }

    public StatusEditor(Viewport viewport, int width) {
        super(viewport);
        this.input = new TextInputWidget(this.viewport, width, Language.getString(113), Fonts.text, Fonts.title);
        // The same language string is both the label and the starting text, and clear() puts that
        // text back.
        this.input.setText(Language.getString(113), true);
        this.addChild(this.input);
        // The box takes its height from the input, so setSize and getNodeHeight agree.
        this.setSize(width, this.input.getNodeHeight());
    }

    public final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        this.input.setFocused(highlighted);
        super.setHighlighted(highlighted);
    }

    public final void clear() {
        this.input.setText(Language.getString(113), true);
    }

    public final boolean handleKey(KeyState key) {
        // Keys reach the input only while highlighted; otherwise false is returned so the caller
        // can use the key.
        return this.highlighted && this.input.handleKey(key);
    }

    public final int getNodeHeight() {
        return this.input.getNodeHeight();
    }

    public final void onFailed(Request task) {
        // Only the loader this box queued is forgotten; results of other requests leave
        // pendingUpdate as it is.
        if (task == this.pendingUpdate) {
            this.pendingUpdate = null;
        }
    }

    public final void onLoaded(Request task) {
        if (task == this.pendingUpdate) {
            this.pendingUpdate = null;
        }
        // A non-zero code ends here, so a failed post starts no reload and a failed reload
        // refreshes nothing.
        if (task.getCode() != 0) {
            return;
        }
        if (task instanceof StatusUpdateRequest) {
            this.pendingUpdate = new FqlStreamLoader(this);
            SessionHandler.getInstance().addRequest(this.pendingUpdate);
            return;
        }
        if (task instanceof FqlStreamLoader) {
            PageController.getInstance().refreshScreen();
        }
    }
}
