/*
 * Shows a news feed inside a page. handleLoad adds a compose bar and either the first queued post
 * or an empty-feed text row. startRefresh registers a RegisteredTask with SessionHandler, and
 * onLoaded or onFailed turn its result into onResponseCode. update moves the remaining queued
 * posts into PostRow rows and restores a remembered selection. TimerService ticks call onTick,
 * which asks for a reload once server time passes the last load's timestamp. onMessage rebuilds
 * the row of a post that notified the page.
 */
package unnamed;

public final class NewsPage extends PageScreen implements MessageListener, TimeListener, Ticker, ResultHandler {
    /**
     * The request in flight. startRefresh sets it; it is cleared on stop, on failure, or when its
     * own response arrives. update treats null as "no load running" before it restores the
     * selection.
     */
    private RegisteredTask currentLoader = null;
    /**
     * Passed to each new RegisteredTask. It is set true by stopRefresh and by onTick, and set
     * false as soon as a task is built.
     */
    private boolean needsLoad = true;
    /**
     * Set by stopRefresh. While set, handleLoad skips the empty-feed row; update clears it and
     * calls markDirty once isReady() is false.
     */
    private boolean wasStopped = false;
    /**
     * Timestamp of the last completed load. onTick compares server time against it.
     */
    private long lastStamp = 0;
    /**
     * Key of the row that was selected before a timed reload. update keeps searching for it until
     * a matching row appears.
     */
    private String pendingSelectionKey;
    private ComposeScreen commandBar;

    public NewsPage(Viewport viewport, int type, int index) {
        super(viewport, type, index, true);
    }

    protected final void loadContent() {
    }

    protected final boolean handleLoad() {
        this.commandBar = new ComposeScreen(this.owner);
        this.contentView.addItem(this.commandBar);
        // Takes the first queued entry, cast to FeedPost. Null means nothing has arrived yet.
        FeedPost post = (FeedPost) poll();
        if (post == null) {
            if (!this.wasStopped) {
                this.contentView.addItem(new TextRow(this.owner, Language.getString(39), Fonts.text, Fonts.text));
            }
            SoftKeyBar.getInstance().setLabels(Language.getString(130), "", Language.getString(115));
        } else {
            addItem(post);
        }
        return true;
    }

    protected final void startRefresh() {
        // The same task becomes the loading indicator's target and the request key, so both follow
        // this load.
        this.currentLoader = new RegisteredTask(this, this.needsLoad, true);
        this.needsLoad = false;
        this.loadingIndicator.target = this.currentLoader;
        this.requestKey = this.currentLoader;
        SessionHandler.getInstance().addRequest(this.currentLoader);
    }

    protected final void stopRefresh() {
        this.requestKey = null;
        if (this.currentLoader != null) {
            SessionHandler.getInstance().removeRequest(this.currentLoader);
            this.currentLoader = null;
        }
        // Drops posts that were queued but not yet turned into rows. needsLoad becomes true, so
        // the next task is built with true.
        clearQueue();
        this.needsLoad = true;
        this.wasStopped = true;
    }

    public final void onFailed(Request res) {
        this.currentLoader = null;
        // A failure reports the same code 2 as a special response code.
        onResponseCode(2);
    }

    public final void onLoaded(Request res) {
        // currentLoader is cleared and lastStamp taken only when the response belongs to the
        // current task. A late response from an older task still reports its code.
        if (res == this.currentLoader) {
            this.lastStamp = this.currentLoader.timestamp;
            this.currentLoader = null;
        }
        // The special check comes first, so a code that passes both checks reports 2, not 1.
        if (FontWrapper.isSpecialCode(res.getCode())) {
            onResponseCode(2);
        } else if (FontWrapper.isPositive(res.getCode())) {
            onResponseCode(1);
        } else {
            onResponseCode(0);
        }
    }

    public final void update() {
        if (this.wasStopped && !isReady()) {
            this.wasStopped = false;
            markDirty();
        }
        // The pendingResponses lock is held while super.update runs and the queue is drained.
        synchronized (this.pendingResponses) {
            super.update();
            // Draining waits until contentView has items, which handleLoad provides by adding the
            // compose bar first.
            if (!this.contentView.items.isEmpty()) {
                FeedPost post = (FeedPost) poll();
                while (post != null) {
                    addItem(post);
                    post = (FeedPost) poll();
                }
                // The selection is restored only after the load has finished. If no row matches,
                // the key stays pending and the search repeats on later updates.
                if (this.currentLoader == null && this.pendingSelectionKey != null) {
                    String key = this.pendingSelectionKey;
                    boolean found = false;
                    // An empty key never matches, so it stays pending.
                    if (!(key == null || key.equals(""))) {
                        int index = 0;
                        while (true) {
                            if (index >= this.contentView.getItemCount()) {
                                break;
                            }
                            ListRow childItem = this.contentView.getItem(index);
                            if (childItem != null && (childItem instanceof PostRow) && key.equals(((PostRow) childItem).selectionKey)) {
                                this.contentView.setSelectedIndex(index, true);
                                found = true;
                                break;
                            }
                            index++;
                        }
                    }
                    if (found) {
                        this.pendingSelectionKey = null;
                    }
                }
            }
        }
    }

    private void addItem(FeedPost post) {
        // Registers this page as a listener on the post. onMessage later finds the post's row by
        // object identity.
        post.addListener(this);
        this.contentView.addItem(new PostRow(this.owner, this, post, !isReady(), SessionHandler.getInstance().getServerTime(), post.profilesById, post.albumsById));
    }

    public final void tick() {
        // Builds a task with needsLoad false and only calls flushQueue on it; the task is not
        // added to SessionHandler.
        this.needsLoad = false;
        new RegisteredTask(this, this.needsLoad, true).flushQueue();
    }

    public final void onAttach() {
        super.onAttach();
        TimerService.getInstance().addListener((TimeListener) this);
    }

    public final void release() {
        super.release();
        TimerService.getInstance().removeListener(this);
    }

    public final void onTick(long serverTime) {
        // Each tick later than lastStamp, for example 1001 against 1000, remembers the selected
        // PostRow's key and marks the page dirty. This repeats until a completed load moves
        // lastStamp forward.
        if (serverTime > this.lastStamp) {
            ScrollableList list;
            ListRow item;
            if ((list = this.contentView) != null && (item = list.items.selectedItem) instanceof PostRow) {
                this.pendingSelectionKey = ((PostRow) item).selectionKey;
            }
            this.needsLoad = true;
            markDirty();
        }
    }

    public final void setVisible(boolean visible) {
        ComposeScreen writeCommand = this.commandBar;
        if (writeCommand != null && visible) {
            // The composer is cleared only when the page is being shown.
            writeCommand.clearComposer();
        }
        super.setVisible(visible);
    }

    /**
     * Acts on the first row whose post is the same object as the message. It passes the old row to
     * addItemScrolling, then inserts a fresh row at the same index. The new row reuses the old
     * row's serverTime and is reselected if the old one was selected.
     */
    public final void onMessage(PropertyBag post) {
        int selectedIndex;
        ScrollableList list = this.contentView;
        for (int i = 0; i < list.getItemCount(); i++) {
            ListRow item = list.getItem(i);
            if ((item instanceof PostRow) && ((PostRow) item).post == post) {
                boolean isSelected = list.items.selectedIndex == i;
                long serverTime = ((PostRow) item).serverTime;
                PostRow postScreen = (PostRow) item;
                list.addItemScrolling(postScreen, true);
                selectedIndex = i;
                list.insertItem(new PostRow(this.owner, this, (FeedPost) post, !isReady(), serverTime, ((FeedPost) post).profilesById, ((FeedPost) post).albumsById), selectedIndex);
                if (isSelected) {
                    list.setSelectedIndex(selectedIndex, true);
                }
                return;
            }
        }
    }

    public final void releaseHelp() {
        ComposeScreen writeCommand = this.commandBar;
        if (writeCommand != null) {
            writeCommand.resetComposer();
        }
    }
}
