package unnamed;

/**
 * The message list of the stand-by post view: a scrolling list whose rows
 * relayout it when they change size.
 */
public final class IdleListSelector extends ScrollableList implements Navigator {
    // The rows (the list's item list)
    public ItemList list;
    // Height of the visible part
    public int scrollLimit;
    // Set once the user has moved the selection
    public boolean firstSync;
    private ConversationScreen owner;

    public IdleListSelector(ConversationScreen owner, Viewport view, ViewState viewState, TaskScheduler scheduler, int height) {
        super(view, viewState, scheduler, 0, height);
        this.owner = owner;
        this.scrollLimit = height;
        // The public list field is the same object as items, so changes made through either are
        // seen by both.
        this.list = this.items;
        // Rows report size changes through this handler, which relayouts this list.
        this.items.setLayout(new InputFlagHandler(this));
    }

    public final void refresh() {
        layout();
    }

    public final void setEnabled(boolean enabled) {
        setScrollEnabled(enabled);
    }
}
