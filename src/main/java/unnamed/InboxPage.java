/*
 * Fills a paged screen with InboxThreadRow items built from InboxLoader results. startRefresh
 * queues a new loader with SessionHandler and makes it both the loading-indicator target and
 * requestKey. Results arrive as ResponseBatch objects through poll and are turned into rows by
 * appendMessages, from handleLoad and, while a refresh is pending, from update under the
 * pendingResponses lock. onLoaded and onFailed map the outcome to response code 0, 1 or 2.
 * stopRefresh cancels the loader and flags a reload for a later update.
 */
package unnamed;

import java.util.Vector;

public final class InboxPage extends PageScreen implements ResultHandler {
    private InboxLoader loader;
    private boolean pendingRefresh;
    public boolean needsReload = false;
    private boolean firstLoad = true;

    public InboxPage(Viewport viewport, int top, int flags) {
        super(viewport, top, flags, false);
    }

    protected final boolean handleLoad() {
        ResponseBatch data;
        if ((data = (ResponseBatch) this.poll()) != null) {
            this.appendMessages(data);
        }
        return true;
    }

    protected final void loadContent() {
    }

    protected final void startRefresh() {
        this.pendingRefresh = true;
        // firstLoad is true only for the first loader after construction or after stopRefresh
        // resets it.
        this.loader = new InboxLoader(this, this.firstLoad);
        this.firstLoad = false;
        this.loadingIndicator.target = this.loader;
        this.requestKey = this.loader;
        SessionHandler.getInstance().addRequest(this.loader);
    }

    public final void onOpen() {
        super.onOpen();
        SoftKeyBar.getInstance().setSoftKeys(Language.getString(130), "", Language.getString(115));
    }

    protected final void stopRefresh() {
        this.requestKey = null;
        this.pendingRefresh = false;
        // The queue is cleared only when a loader was still active.
        if (this.loader != null) {
            SessionHandler.getInstance().removeRequest(this.loader);
            this.loader = null;
            this.clearQueue();
        }

        this.firstLoad = true;
        this.needsReload = true;
    }

    public final void onFailed(Request request) {
        super.setPaused(false);
        this.onResponseCode(2);
    }

    public final void onLoaded(Request request) {
        this.loader = null;
        // A special code takes precedence and reports 2, the same as a failure; otherwise positive
        // codes report 1 and all others 0.
        if (FontWrapper.isSpecialCode(request.getCode())) {
            this.onResponseCode(2);
        } else if (FontWrapper.isPositive(request.getCode())) {
            this.onResponseCode(1);
        } else {
            this.onResponseCode(0);
        }

    }

    public final void update() {
        // The reload flag set by stopRefresh is acted on only once the page is not ready, and then
        // cleared.
        if (this.needsReload && !this.isReady()) {
            this.needsReload = false;
            this.markDirty();
        }

        synchronized(this.pendingResponses) {
            super.update();
            if (this.pendingRefresh) {
                this.appendMessages((ResponseBatch) this.poll());
            }
        }

    }

    private void appendMessages(ResponseBatch data) {
        // A null batch or null item list counts as empty, so nothing is added.
        Vector threadSummaries = data != null && data.items != null ? data.items : new Vector();
        for(int i = 0; i < threadSummaries.size(); ++i) {
            try {
                ThreadSummary thread;
                // Null entries are skipped, and a NullPointerException while building a row drops
                // only that row.
                if ((thread = (ThreadSummary) threadSummaries.elementAt(i)) == null) {
                    continue;
                }
                this.contentView.addItem(new InboxThreadRow(this.owner, thread, SessionHandler.getInstance().getServerTime(), !this.isReady()));
            } catch (NullPointerException e) {
            }
            // Select the first row once nothing is focused yet.
            if (this.contentView.items.focusedItem == null && (this.focused || MainMenu.getInstance().isRefreshing())) {
                this.contentView.scrollToFirst();
                this.contentView.setSelectorEnabled(true);
                this.contentView.setSelectorActive(true);
            }
        }
    }

    public final void setVisible(boolean state) {
        super.setVisible(state);
    }
}
