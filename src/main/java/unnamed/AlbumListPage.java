/*
 * A paged list of albums for one owner that loads entries through an AlbumFetcher and shows each
 * result as a row. startRefresh() creates the fetcher and registers it with the session handler.
 * onLoaded() and onFailed() turn its outcome into a response code, and results reach onMessage()
 * through poll() in update() and handleLoad(). The pending vector pairs each queued result, in
 * arrival order, with the cache flag recorded by onQueued(). When a fetch reports no more data, a
 * retry button is appended, and pressing it resumes loading from the saved position.
 */
package unnamed;

import java.util.Vector;

public final class AlbumListPage extends PageScreen
    implements EventListener, ResultHandler
{
    /**
     * The fetch in progress. Callbacks from any other request are ignored by comparing against it.
     */
    private AlbumFetcher loader;
    private String ownerId;
    private boolean finished;
    private MenuButton backButton;
    private boolean showBar;
    private boolean cacheEnabled;
    /**
     * Whether the next fetch may be served from cache. It starts equal to cacheEnabled, is reset
     * to that by stopRefresh() and by retry, and is cleared once a fetch starts or by markDirty().
     */
    private boolean firstLoad;
    /**
     * FIFO of Boolean cache flags: onQueued() adds one per queued result and onMessage() removes
     * them. Every access synchronizes on the vector.
     */
    private Vector pending;
    private MenuButton retryButton;
    /**
     * Offset plus loaded count of the last fetch that reported no more data. A retry copies it
     * into pendingCount.
     */
    private int resumePos;
    /**
     * Start position for the next AlbumFetcher. It is nonzero only after a retry and goes back to
     * 0 as soon as a fetch is created.
     */
    private int pendingCount;
    private boolean needsScroll;
    private PageDivider progressBar;
    private ScrollingText hintLabel;
    private final int rowHeight;
    private final int buttonWidth;
    private final int buttonX;
    private final int buttonY;
    private final int buttonAlign;
    private final int iconAlign;
    
    public AlbumListPage(final Viewport viewport, final String ownerId, final boolean showBar, final int top, final int flags, final boolean cacheEnabled) {
        super(viewport, top, flags, false);
        this.loader = null;
        this.finished = false;
        this.pending = new Vector();
        this.retryButton = null;
        this.pendingCount = 0;
        this.needsScroll = false;
        this.rowHeight = 45;
        this.buttonWidth = 140;
        // With a 240-pixel-wide owner: 120 - 7 - 8 - 70 + 7 = 42, shifted left 8 bits to 10752.
        // Every position given to setMargins3D here uses the same 8-bit shift.
        this.buttonX = super.owner.width / 2 - 7 - 8 - this.buttonWidth / 2 + 7 << 8;
        this.buttonY = (((Viewport)super.owner).minY + 82 << 8);
        this.buttonAlign = 2;
        this.iconAlign = 1;
        this.ownerId = ownerId;
        this.showBar = showBar;
        this.cacheEnabled = cacheEnabled;
        this.firstLoad = this.cacheEnabled;
    }
    
    public final void onDetach() {
        this.retryButton = null;
        super.onDetach();
    }
    
    protected final void loadContent() {
        if (this.showBar) {
            // The layout reserves the header, one 45-pixel row and a 1-pixel divider. Each child
            // is removed before it is rebuilt, so repeated calls replace the header children
            // instead of duplicating them.
            this.layoutForHeight(super.headerHeight + this.rowHeight + 1);
            this.removeChild(this.progressBar, true);
            this.addChild(this.progressBar = new PageDivider(super.owner));
            this.progressBar.setMargins3D(((Viewport)super.owner).minX << 8, (((Viewport)super.owner).minY + super.headerHeight + this.rowHeight << 8), this.iconAlign);
            this.removeChild(this.backButton, true);
            (this.backButton = new MenuButton(super.owner, Language.getString(2), this.buttonWidth, this.buttonWidth, this)).setLabel(SoftKeyBar.getFont(), Language.getString(134));
            this.backButton.setMargins3D(this.buttonX, this.buttonY, this.buttonAlign);
            this.backButton.terminate();
            this.addChild(this.backButton);
            this.removeChild(this.hintLabel, true);
            this.hintLabel = new ScrollingText(super.owner, Language.getString(21), Fonts.detail, Fonts.text, 5329233);
            this.hintLabel.setAnchor(6);
            this.hintLabel.setMargins3D(7 - super.owner.width / 2 << 8, this.buttonY, this.buttonAlign);
            this.hintLabel.terminate();
            this.addChild(this.hintLabel);
            // The back button starts with focus, so the list selector is enabled but left
            // inactive.
            if (this.backButton != null) {
                this.backButton.setActive(true);
                super.contentView.setSelectorEnabled(true);
                super.contentView.setSelectorActive(false);
            }
        }
    }
    
    /**
     * Handles at most one queued result per call. If nothing is queued and loading has not
     * finished, a text row is added instead.
     */
    protected final boolean handleLoad() {
        final ScrollableList contentView = super.contentView;
        final PropertyBag propertyBag;
        if ((propertyBag = this.poll()) == null) {
            if (!this.finished) {
                contentView.addItem(new TextRow(super.owner, Language.getString(75), Fonts.text, Fonts.text));
            }
        }
        else {
            this.onMessage(propertyBag);
        }
        if (this.backButton != null && this.backButton.isActive()) {
            contentView.setSelectorActive(false);
        }
        return true;
    }
    
    /**
     * The argument only decides whether firstLoad is cleared. finished is set either way, and
     * update() later turns that into a reload when isReady() is false.
     */
    public final void setDone(final boolean firstLoad) {
        if (firstLoad) {
            this.firstLoad = false;
        }
        this.finished = true;
    }
    
    public final void markDirty() {
        this.firstLoad = false;
        super.markDirty();
    }
    
    public final void update() {
        // A finished page that is no longer ready is reloaded through markDirty(), which also
        // drops the cache-first flag.
        if (this.finished && !this.isReady()) {
            this.finished = false;
            this.markDirty();
        }
        // After super.update(), every queued result is handled in order before the
        // pendingResponses lock is released.
        synchronized (this.pendingResponses) {
            super.update();
            PropertyBag poll;
            while ((poll = this.poll()) != null) {
                this.onMessage(poll);
            }
        }
    }
    
    private void onMessage(final PropertyBag message) {
        boolean fromCache;
        synchronized (this.pending) {
            // A result with no matching flag, for example one queued while no loader existed, is
            // treated as not from cache.
            if (this.pending.size() > 0) {
                fromCache = (Boolean)this.pending.firstElement();
                this.pending.removeElementAt(0);
            }
            else {
                fromCache = false;
            }
        }
        // onLoaded() queues a DefaultStateHolder when a fetch has no more data, and it becomes a
        // retry button at the end of the list.
        if (message instanceof DefaultStateHolder) {
            this.retryButton = new MenuButton(super.owner, Language.getString(203), this.buttonWidth, this.buttonWidth, this);
            this.retryButton.setLabel(SoftKeyBar.getFont(), Language.getString(134));
            super.contentView.addItem(this.retryButton);
        }
        else if (message instanceof Album) {
            final Album album = (Album)message;
            // on an empty list the header goes before the first album, or after it for type 1
            boolean headerAfterFirst;
            if ((headerAfterFirst = super.contentView.items.isEmpty()) && album.type != 1) {
                headerAfterFirst = false;
                this.addAlbumsHeader();
            }
            super.contentView.addItem(new AlbumRow(super.owner, album, this.ownerId, -1, !this.isReady(), fromCache, this.showBar));
            // Only the very first album can trigger a header, because later albums find the list
            // non-empty.
            if (headerAfterFirst) {
                this.addAlbumsHeader();
            }
        }
        // After a resumed fetch, the list jumps to its last row only when the selection is on the
        // second-to-last row, where the former last row sits once one new row is appended. The
        // flag is cleared after the first result either way.
        if (this.needsScroll) {
            if (super.contentView.items.selectedIndex == super.contentView.getItemCount() - 2) {
                super.contentView.scrollToLast();
            }
            this.needsScroll = false;
        }
        // When nothing is focused, focus goes to the first row unless the back button holds it,
        // and only if this page is focused or the main menu is open.
        if (super.contentView.items.focusedItem == null && (this.backButton == null || !this.backButton.isActive()) && (this.focused || MainMenu.getInstance().isReady())) {
            super.contentView.scrollToFirst();
            super.contentView.setSelectorEnabled(true);
            super.contentView.setSelectorActive(true);
        }
    }
    
    private void addAlbumsHeader() {
        final SectionHeader sectionHeader;
        (sectionHeader = new SectionHeader(super.owner, Language.getString(0))).updateDivider();
        final TextFont titleFont = Fonts.title;
        final TextFont bodyFont = Fonts.text;
        sectionHeader.topLabel.setFonts(titleFont, bodyFont);
        sectionHeader.bottomLabel.setFonts(titleFont, bodyFont);
        sectionHeader.refreshLabels();
        sectionHeader.setColumn(7 - super.owner.width / 2 << 8);
        super.contentView.addItem(sectionHeader);
    }
    
    /**
     * Detaches any earlier retry button, may clear cached photo queries, then starts a new
     * AlbumFetcher. That fetcher becomes both the request key and the loading indicator's target.
     */
    protected final void startRefresh() {
        if (this.retryButton != null) {
            final ScrollableList list = super.contentView;
            if (this.retryButton.isActive()) {
                // If the retry button holds the selection, the selection first steps back one row.
                list.setSelectedIndex(list.items.selectedIndex - 1, true);
            }
            list.addItemScrolling(this.retryButton, true);
            this.retryButton = null;
        }
        // When caching is on but this fetch may not use the cache, cache files whose names contain
        // FqlPhotoQuery's class name are deleted. The query object is built only to get that name.
        if (this.cacheEnabled && !this.firstLoad) {
            final FqlPhotoQuery query = new FqlPhotoQuery(null, null, 0, false, false);
            FileCache.getInstance().clearCache(query.getClass().getName());
        }
        this.loader = new AlbumFetcher(this, ownerId, this.pendingCount, 20, this.firstLoad, this.cacheEnabled);
        // A fetch from position 0 is a full load. A resumed fetch asks onMessage() to follow the
        // new rows.
        this.active = this.pendingCount <= 0;
        this.needsScroll = this.pendingCount > 0;
        this.pendingCount = 0;
        // Old cache flags are dropped so they cannot pair with results of the new fetcher.
        synchronized (this.pending) {
            this.pending.removeAllElements();
        }
        this.firstLoad = false;
        this.requestKey = this.loader;
        SessionHandler.getInstance().addCallback(this.loader);
        this.loadingIndicator.target = this.loader;
    }
    
    /**
     * With a back button present, it holds focus while the page is focused, and neither control
     * does otherwise. Without a back button the base behaviour applies.
     */
    protected final void updateButtons() {
        if (this.backButton != null && super.focused) {
            super.contentView.setSelectorActive(false);
            this.backButton.setActive(true);
            return;
        }
        if (this.backButton == null) {
            super.updateButtons();
            return;
        }
        this.backButton.setActive(false);
        super.contentView.setSelectorActive(false);
    }
    
    /**
     * Unregisters the fetcher, drops queued results, re-arms the cache-first flag and marks
     * loading finished. The loader field itself stays set.
     */
    protected final void stopRefresh() {
        super.requestKey = null;
        if (this.loader != null) {
            SessionHandler.getInstance().removeCallback(this.loader);
        }
        this.clearQueue();
        this.firstLoad = this.cacheEnabled;
        this.setDone(false);
    }
    
    /**
     * Key 4 goes to the list first unless the back button has focus; if the list does not use it,
     * focus moves to the back button. Key 8 moves focus from the back button to the top of a
     * scrollable list. Other keys go to whichever of the two has focus.
     */
    public final boolean handleKey(final KeyState keyState) {
        boolean handleKey = false;
        if (keyState.isActive(4)) {
            if (this.backButton == null || !this.backButton.isActive()) {
                handleKey = super.handleKey(keyState);
            }
            if (!handleKey && this.backButton != null) {
                this.backButton.setActive(true);
                super.contentView.setSelectorActive(false);
                handleKey = true;
            }
        }
        else if (keyState.isActive(8) && this.backButton != null && this.backButton.isActive() && super.contentView.items.isScrollable()) {
            this.backButton.setActive(false);
            super.contentView.setSelectorEnabled(true);
            super.contentView.setSelectorActive(true);
            super.contentView.scrollToFirst();
            handleKey = true;
        }
        if (!handleKey) {
            if (this.backButton != null && this.backButton.isActive()) {
                handleKey = this.backButton.handleKey(keyState);
            }
            else {
                handleKey = super.handleKey(keyState);
            }
        }
        return handleKey;
    }
    
    @Override
    public final void onFailed(final Request layer) {
        // A failure of the current fetcher reports code 2 and discards the pending cache flags.
        if (layer == this.loader) {
            this.loader = null;
            this.onResponseCode(2);
            synchronized (this.pending) {
                this.pending.removeAllElements();
                return;
            }
        }
    }
    
    @Override
    public final void onLoaded(final Request layer) {
        if (layer == this.loader) {
            // Codes are checked in order: special codes report 2, positive ones report 1, and
            // anything else counts as success (0).
            if (FontWrapper.isSpecialCode(layer.getCode())) {
                this.onResponseCode(2);
            }
            else if (FontWrapper.isPositive(layer.getCode())) {
                this.onResponseCode(1);
            }
            else {
                final AlbumFetcher loader;
                // When no more data follows, the position reached is kept for a retry (offset 20
                // plus 20 loaded gives resumePos 40). A DefaultStateHolder is then queued so that
                // onMessage() adds the retry button.
                if (!(loader = this.loader).hasMore()) {
                    this.resumePos = (loader.offset + loader.loadedCount);
                    this.onResponse(loader, new DefaultStateHolder());
                }
                this.onResponseCode(0);
            }
            this.loader = null;
        }
    }
    
    public final void onEvent(final MenuButton button) {
        if (button == this.backButton) {
            PageController.getInstance().nextPage(true);
            return;
        }
        // Retry re-arms the cache-first flag, makes the next fetch start at resumePos and sets
        // finished so update() can reload.
        if (button == this.retryButton) {
            this.firstLoad = this.cacheEnabled;
            this.pendingCount = this.resumePos;
            this.setDone(false);
        }
    }
    
    /**
     * A page with a back button counts as loaded even before any album arrives.
     */
    public final boolean isLoaded() {
        return super.isLoaded() || this.backButton != null;
    }
    
    /**
     * Runs once per queued result while a fetcher exists. The flag it records is what onMessage()
     * passes to AlbumRow as fromCache.
     */
    public final void onQueued() {
        if (this.loader != null) {
            synchronized (this.pending) {
                this.pending.addElement(new Boolean(this.loader.isCacheUsed()));
            }
        }
    }
}
