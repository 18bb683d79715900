/*
 * Base for a list screen that loads its content, shows a loading indicator until the first data
 * arrives, and refreshes on demand or on a timer. Subclasses supply loadContent, handleLoad,
 * startRefresh and stopRefresh. Responses from the current request arrive in onResponse, are
 * queued in pendingResponses and drained with poll. update drives the cycle only when no show or
 * hide transition is running and the hidden flag is set: dataDirty rebuilds the list from queued
 * data, otherwise a due refresh pauses the page and calls startRefresh. onResponseCode ends a
 * request by clearing requestKey and unpausing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

abstract class PageScreen extends Page implements SelectionListener, MenuListener, ResultHandler {

    boolean paused;
    long refreshInterval;
    boolean autoRefresh;
    ScrollableList contentView;
    Object requestKey;
    boolean active;
    protected ProgressIndicator loadingIndicator;
    protected int headerHeight;

    private boolean needsRefresh;
    private boolean dataDirty;
    private long lastRefreshTime;
    private boolean enabled = true;
    private SelectionListener listener;
    private boolean busy;
    private boolean shownPending;
    private boolean hidden;
    private boolean pendingShow;
    private boolean requested;
    private boolean needsFocusReset;
    private boolean loaded;
    protected Vector pendingResponses;

    /**
     * The title argument also serves as headerHeight, the list's last constructor argument and the
     * vertical offset used to centre the loading indicator.
     */
    public PageScreen(Viewport owner, int title, int layoutMode, boolean autoRefresh) {
        super(owner, title, layoutMode);
        this.autoRefresh = autoRefresh;
        needsRefresh = false;
        paused = false;
        dataDirty = false;
        headerHeight = title;
        loaded = false;
        lastRefreshTime = 0;
        refreshInterval = 0;
        listener = null;
        busy = false;
        shownPending = false;
        hidden = false;
        pendingShow = false;
        requested = false;
        pendingResponses = new Vector();
        needsFocusReset = false;
        active = true;
        contentView = new ScrollableList(owner, scrollBar, getLayoutInfo(), title);
        contentView.setSelectorEnabled(false);
        // Only the list's first item node joins this page's children; reload swaps that node when
        // it rebuilds the list.
        addChild(contentView.items.first);

        setShowing(false);
        loadingIndicator = new ProgressIndicator(owner, getLayoutInfo());
        addChild(loadingIndicator);

        // The indicator's y is centred between the header bottom and the soft-key bar, and the
        // whole sum is shifted into 8-bit fixed point because + binds tighter than <<. Example:
        // minY 0, header 40, height 320, bar 40 gives 40 + (320-40-40)/2 = 160, stored as 40960.
        loadingIndicator.setPosition3D(0, owner.minY
                + title
                + (owner.height - SoftKeyBar.getInstance().getNodeHeight() - title) / 2 << 8, 1000);
        loadingIndicator.setShowing(false);
    }

    public final void layoutForHeight(int newMode) {
        super.layoutForHeight(newMode);
        // newMode is used as the header height here, both for the list and for re-centring the
        // indicator as in the constructor.
        contentView.resize(newMode, ScrollableList.computeHeight(newMode));
        loadingIndicator.setPosition3D(0, owner.minY
                + newMode
                + (owner.height - SoftKeyBar.getInstance().getNodeHeight() - newMode) / 2 << 8, 1000);
    }

    protected abstract void loadContent();

    protected abstract boolean handleLoad();

    protected abstract void startRefresh();

    protected abstract void stopRefresh();

    protected final void onShow() {
    }

    protected final void hideIndicator() {
        loadingIndicator.setShowing(false);
    }

    /**
     * Mode 2 leaves refresh state alone. Otherwise, once loaded with a response already received,
     * only the refresh time moves on; if not loaded, or the mode is not 1, dataDirty forces a
     * rebuild. Loaded, nothing received and mode 1 changes nothing.
     */
    protected final void onResponseCode(int mode) {
        if (mode != 2) {
            if (loaded && requested) {
                lastRefreshTime = System.currentTimeMillis();
            } else if (!loaded || mode != 1) {
                dataDirty = true;
            }
        }
        // Clearing requestKey makes onResponse ignore anything that still arrives from the
        // finished request.
        requestKey = null;
        setPaused(false);
    }

    /**
     * True while a transition runs or while the hidden flag is clear; update skips its refresh
     * logic in both cases.
     */
    public final boolean isReady() {
        if (busy || !hidden) {
            return true;
        }
        return false;
    }

    /**
     * Passes state to every row implementing IntCallback. Callers send 1 when a show, hide or
     * refresh starts, 2 when a transition's data change is reported, and 0 or 1 as the hidden flag
     * turns on or off.
     */
    private void notifyChildren(int state) {
        if (contentView == null) {
            return;
        }

        for (int i = 0; i < contentView.getItemCount(); i++) {
            ListRow item;
            if ((item = contentView.getItem(i)) != null && item instanceof IntCallback) {
                ((IntCallback) item).onChanged(state);
            }
        }
    }

    /**
     * Auto-refresh pages take their interval from Settings and register with MainMenu, which lets
     * onSettingsChanged pick up new intervals.
     */
    public void onAttach() {
        if (autoRefresh) {
            refreshInterval = Settings.getInstance().getRefreshInterval();
            MainMenu.getInstance().addListener(this);
        } else {
            refreshInterval = 0;
        }

        loadContent();

        // A visible, unpaused page without data asks the next update to start a request.
        if (!loaded && !paused && isVisible()) {
            needsRefresh = true;
        }

        updateButtons();
    }

    public void onDetach() {
        // NewsPage is also detached from TimerService here.
        if (this instanceof NewsPage) {
            TimerService.getInstance().removeListener((NewsPage) this);
        }

        if (autoRefresh) {
            MainMenu.getInstance().removeListener(this);
            refreshInterval = 0;
        }

        contentView.dispose();
        // With contentView null, notifyChildren and setPaused return early after detach.
        contentView = null;

        super.onDetach();
    }

    public boolean isLoaded() {
        return contentView.items.canScroll();
    }

    /**
     * Showing is deferred through pendingShow until the list can scroll; update completes it after
     * a rebuild.
     */
    public void setVisible(boolean visible) {
        if (visible && !isLoaded()) {
            pendingShow = true;
        } else {
            pendingShow = false;
            super.setVisible(visible);
        }

        updateButtons();
    }

    protected void updateButtons() {
        // The selector is enabled only when focused and the list is not full; with no pending
        // focus it jumps to the first row.
        if (focused && !contentView.items.isFull()) {
            if (contentView.items.pendingFocus == null && contentView.items.canScroll()) {
                contentView.scrollToFirst();
            }
            contentView.setSelectorEnabled(true);
        } else {
            contentView.setSelectorEnabled(false);
            contentView.items.refreshFocus();
        }
    }

    protected final void reload() {

        if (contentView != null) {
            // The old list's node is removed before disposal so the page never holds two lists;
            // the new one uses the current layoutMode.
            removeChild(contentView.items.first, true);
            contentView.dispose();
        }

        contentView = new ScrollableList(owner, scrollBar, getLayoutInfo(), layoutMode);
        addChild(contentView.items.first);
    }

    public void update() {
        if (!isReady()) {
            // A rebuild replaces the list, reloads its content and lets the subclass apply the
            // queued data.
            if (dataDirty) {
                if (active) {
                    reload();
                    loadContent();
                    handleLoad();
                    // The first data after a request marks the page loaded and hides the indicator
                    // once.
                    if (!loaded && requested) {
                        loaded = true;
                        loadingIndicator.setShowing(false);
                        markLoaded();
                    }
                }

                // Resetting the time makes the refresh interval count from this rebuild.
                lastRefreshTime = System.currentTimeMillis();

                if (pendingShow && !focused && isLoaded()) {
                    pendingShow = false;
                    setVisible(true);
                }

                if (active) {
                    updateButtons();
                }

                dataDirty = false;
            } else if (!paused) {
                // refreshInterval is in seconds and the check is strict: with 60, a gap of 61000
                // ms gives 61 > 60 and refreshes, while 60000 ms gives 60 and waits.
                if (needsRefresh
                        || (isVisible()
                                && !paused
                                && autoRefresh
                                && refreshInterval > 0
                                && (System.currentTimeMillis() - lastRefreshTime) / 1000 > refreshInterval)) {
                    needsRefresh = false;
                    // Pausing before startRefresh blocks a second trigger; clearing requested
                    // makes the next response count as the first, and clearQueue drops stale
                    // queued data.
                    setPaused(true);
                    notifyChildren(1);
                    requested = false;
                    clearQueue();
                    startRefresh();
                }
            }
        }
        // The base update runs on every call, whatever branch was taken above.
        super.update();
    }

    /**
     * Unpausing schedules a session start on the next paint and repaints the owner; every
     * Switchable row is set active while paused, that is during a refresh.
     */
    final void setPaused(boolean value) {
        paused = value;
        if (!paused) {
            needsFocusReset = true;
            owner.markDirty();
        }

        if (contentView == null) {
            return;
        }

        for (int i = 0; i < contentView.getItemCount(); i++) {
            ListRow item;
            if ((item = contentView.getItem(i)) != null && item instanceof Switchable) {
                ((Switchable) item).setActive(paused);
            }
        }
    }

    public boolean handleKey(KeyState evt) {
        return contentView.handleEvent(evt);
    }

    public final void onSettingsChanged() {
        if (autoRefresh) {
            refreshInterval = Settings.getInstance().getRefreshInterval();
        }
    }

    public void markDirty() {
        needsRefresh = true;
    }

    public final boolean canRefresh() {
        // The enabled flag is also required, though nothing here changes it.
        if (enabled && !paused) {
            return true;
        }
        return false;
    }

    // The tab bar's names (ScrollContainer.isCurrentReady/focusFirst)
    public final boolean isValid() {
        return canRefresh();
    }

    public final void clear() {
        markDirty();
    }

    /**
     * Clearing the flag during a refresh stops it and sets paused directly, without the row and
     * focus updates of setPaused.
     */
    public final void setHidden(boolean value) {
        if (value != hidden) {
            hidden = value;
            if (paused && !hidden) {
                stopRefresh();
                paused = false;
            }

            if (!busy) {
                notifyChildren(value ? 0 : 1);
            }
        }
    }

    public final void show(int mode, SelectionListener listener) {
        // busy stays true until onItemAdded or onDataChanged reports the transition's end, which
        // keeps update idle meanwhile.
        busy = true;
        this.listener = listener;

        contentView.setScrollEnabled(false);
        notifyChildren(1);
        if (!contentView.items.isFull()
                && contentView.items.canScroll()
                && contentView.items.pendingFocus == null) {
            contentView.scrollToFirst();
        } else if (contentView.items.pendingFocus != null) {
            contentView.setSelectedIndex(contentView.items.selectedIndex, true);
        } else if (!contentView.items.isFull() && contentView.items.canScroll()) {
            contentView.scrollToFirst();
        }

        super.show(mode, this);
    }

    public final void hide(int mode, SelectionListener listener) {
        busy = true;
        this.listener = listener;

        notifyChildren(1);
        // A running refresh is stopped before hiding so no request outlives the visible page.
        if (paused) {
            stopRefresh();
            setPaused(false);
        }

        hideIndicator();

        contentView.setScrollEnabled(false);
        super.hide(mode, this);
    }

    public final void onItemAdded(TabPage view) {
        // Once shown, scrolling returns, the indicator stays up until loaded, and shownPending
        // makes the next paint reload content.
        busy = false;
        contentView.setScrollEnabled(true);
        if (listener != null) {
            listener.onItemAdded(this);
        }
        loadingIndicator.setShowing(!loaded);
        shownPending = true;
        owner.markDirty();
    }

    public final void onItemUpdated(TabPage item, boolean add) {
        if (listener != null) {
            listener.onItemUpdated(this, add);
        }
    }

    public final void onDataChanged() {
        notifyChildren(2);
        busy = false;
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);

        // needsFocusReset is set only by setPaused(false), so a session starts on the first paint
        // after each refresh ends.
        if (needsFocusReset) {
            needsFocusReset = false;
            PageController.getInstance().startSession();
        }

        // Repeats the onAttach loading check after a show transition, first telling rows the page
        // is hidden if the flag is set.
        if (shownPending) {
            shownPending = false;
            if (hidden) {
                notifyChildren(0);
            }

            loadContent();
            if (!loaded && !paused && isVisible()) {
                needsRefresh = true;
            }
        }
    }

    public final void restoreSelection() {
        if (contentView != null
                && contentView.items.pendingFocus != null
                && contentView.items.selectedIndex >= 0) {
            contentView.setSelectedIndex(contentView.items.selectedIndex, true);
        }
    }

    public final boolean isLoadedFlag() {
        return this.loaded;
    }

    public void release() {
        listener = null;
        super.release();
    }

    /**
     * onQueued runs inside the queue lock, so overrides see the queue with the new message already
     * added.
     */
    private final void onMessage(PropertyBag message) {
        synchronized (pendingResponses) {
            pendingResponses.addElement(message);
            onQueued();
        }
    }

    protected void onQueued() {

    }

    /**
     * Removes and returns the oldest queued response, or null when the queue is empty.
     */
    protected final PropertyBag poll() {
        synchronized (pendingResponses) {
            if (pendingResponses.size() > 0) {
                PropertyBag o = (PropertyBag) pendingResponses.elementAt(0);
                pendingResponses.removeElementAt(0);
                return o;
            }
            return null;
        }
    }

    protected final void clearQueue() {
        synchronized (pendingResponses) {
            pendingResponses.removeAllElements();
        }
    }

    public final void onRefreshed() {
    }

    public final void onResponse(Request sender, PropertyBag response) {
        // Only responses from the current requestKey are accepted; the first sets requested and
        // marks the data dirty, so the next update rebuilds, while later ones are only queued.
        if (sender == requestKey) {
            if (!requested) {
                requested = true;
                synchronized (pendingResponses) {
                    onMessage(response);
                    dataDirty = true;
                }
            } else {
                onMessage(response);
            }
        }
    }
}
