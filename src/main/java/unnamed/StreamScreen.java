/*
 * Lists friends in a page screen, either as plain rows in mode 0 or as status rows built with a
 * server time in mode 1. Above the list is a header made of a hint label, a mode toggle button and
 * a search field, separated from the list by a divider. The search field text doubles as the name
 * filter: update compares it with title and, on a change, stops the running request and reloads.
 * startRefresh builds a loader for the current mode and registers it with SessionHandler. Queued
 * messages are drained through poll by handleLoad and update, and onMessage turns each one into a
 * list row. onLoaded and onFailed translate a finished request into a response code and ignore any
 * request that is no longer the current loader.
 */
package unnamed;

public final class StreamScreen extends PageScreen
        implements Tickable, EventListener, ResultHandler {

    /**
     * The header occupies 75 units below top; the constructor lays out the page for top + 76 and
     * places the divider exactly 75 below top.
     */
    private final int topAreaHeight = 75;
    private final int hintWidth = 104 + 16;
    /**
     * Margins are fixed point with 8 fractional bits, as the shifted Y values show: this value is
     * -110 units, toggleX is 40 and textX is 5.
     */
    private final int hintX = 0xffff9200;
    private final int hintY = (owner.minY + 82) << 8;
    private final int hintDepth = 2;
    private final int toggleSize = 134;
    private final int toggleX = 0x2800;
    private final int toggleY = (owner.minY + 82) << 8;
    private final int toggleDepth = 2;
    private final int textFieldWidth = owner.width;
    private final int textX = 0x0500;
    private final int textY = (owner.minY + 104) << 8;
    private final int textDepth = 2;
    /**
     * Placeholder text shown in an empty search field; a title equal to it is treated as no
     * filter.
     */
    public final String defaultTitle = Language.getString(34);
    private final int dividerDepth = 1;
    /**
     * The current request. onLoaded and onFailed compare against it to drop results from replaced
     * requests, and null it once handled.
     */
    private Request loader;
    private ScrollingText hintLabel;
    private MenuButton modeToggle;
    private DefaultedTextField searchField;
    public String title;
    /**
     * Set by stopRefresh and by choosing the extra button; update turns it into a super.markDirty
     * call once the screen is not ready.
     */
    private boolean dirty = false;
    /**
     * Set only by the overridden markDirty; the next startRefresh passes it to the loader as the
     * refresh flag and then clears it.
     */
    private boolean pendingRefresh = false;
    private boolean autoStart = true;
    private long serverTime;
    public int mode = 0;
    /**
     * Keeps onAttach from building the header controls more than once when the screen is
     * reattached.
     */
    private boolean built = false;
    /**
     * Extra button appended after the user rows of a load; startRefresh hands it back to the list
     * before the next load.
     */
    private MenuButton pendingToggleItem = null;
    /**
     * The last user row added during the current load. The extra button is offered only when this
     * is set, and onEvent queues it as the next starting point.
     */
    private FacebookUser lastSelected = null;
    /**
     * Starting user for the next PagedLoader; it is set when the extra button is chosen and
     * consumed by startRefresh.
     */
    private FacebookUser queuedItem = null;
    /**
     * Marks a load that continues from a queued user, so the next processed message may call
     * hasItems on the list.
     */
    private boolean hasQueued = false;

    public StreamScreen(Viewport viewport, int top, int flags, int mode, String title) {
        super(viewport, top, flags, false);
        layoutForHeight(top + this.topAreaHeight + 1);
        this.mode = mode;
        LayoutNode divider = new PageDivider(owner);
        this.addChild(divider);
        divider.setMargins3D(this.owner.minX << 8, (this.owner.minY + top + this.topAreaHeight) << 8, this.dividerDepth);
        // A null or empty title falls back to the default title, which startRefresh then treats as
        // no filter.
        if (title == null || title.equals("")) {
            this.title = this.defaultTitle;
        } else {
            this.title = title;
        }
    }

    @Override
    public final void onAttach() {
        if (!this.built) {
            // Header label
            this.hintLabel = new ScrollingText(this.owner, Language.getString(21),
                    Fonts.text, Fonts.text, 0);
            this.hintLabel.setAnchor(6);
            this.hintLabel.setClipWidth(this.hintWidth);
            this.hintLabel.setScrollMode(1);
            this.hintLabel.setClipHeight(1);
            this.hintLabel.setMargins3D(this.hintX, this.hintY, this.hintDepth);
            this.hintLabel.terminate();
            this.addChild(this.hintLabel);

            // Mode toggle button
            this.modeToggle = new MenuButton(this.owner, Language.getString(32),
                    this.toggleSize, this.toggleSize, this);
            this.modeToggle.setSoftKeyLabel(SoftKeyBar.getInstance(), Language.getString(134));
            this.modeToggle.setMargins3D(this.toggleX, this.toggleY, this.toggleDepth);
            this.modeToggle.terminate();
            this.addChild(this.modeToggle);

            // Search field
            this.searchField = new DefaultedTextField(this.owner, this.textFieldWidth,
                    this.title, "", Fonts.text, Fonts.text);
            this.searchField.setSoftKeyLabel(SoftKeyBar.getInstance(), "");
            this.searchField.setMargins3D(this.textX, this.textY, this.textDepth);
            this.searchField.setExpanded(false, 1);
            this.searchField.terminate();
            this.addChild(this.searchField);

            this.built = true;
        }
        FriendStore helper = SessionHandler.getInstance().getHelper();
        // The listener vector is shared with FriendStore, so it is locked while checked and
        // updated; the contains check keeps repeated attaches from adding this screen twice.
        synchronized (helper.listeners) {
            if (!helper.listeners.contains(this)) {
                helper.listeners.addElement(this);
            }
        }
        super.onAttach();
    }

    @Override
    public final void onDetach() {
        FriendStore helper = SessionHandler.getInstance().getHelper();
        synchronized (helper.listeners) {
            helper.listeners.removeElement(this);
        }
        // Drops the extra button so a later startRefresh does not hand it back to the list.
        this.pendingToggleItem = null;
        super.onDetach();
    }

    @Override
    protected final boolean handleLoad() {
        PropertyBag message;
        // Handles at most one queued message per call, unlike update, which drains the whole
        // queue.
        if ((message = this.poll()) != null) {
            this.onMessage(message);
            if (this.hasQueued) {
                ScrollableList contentView = this.contentView;
                // When a continued load delivers a message while the selection is on the
                // second-to-last row (for example index 8 of 10 rows), hasItems is called once and
                // the flag is cleared.
                if (contentView.items.selectedIndex == contentView.getItemCount() - 2) {
                    contentView.hasItems();
                }
                this.hasQueued = false;
            }
        }
        return true;
    }

    @Override
    protected final void loadContent() {
    }

    @Override
    public final void update() {
        if (this.built) {
            String currentText = this.searchField.inputField.getText();
            // Both sides count the default title as empty, so a field showing the placeholder
            // matches an empty title and no reload starts.
            if ((currentText.equals(this.defaultTitle) ? "" : currentText)
                    .equals(this.title.equals(this.defaultTitle) ? "" : this.title)) {
                // Unchanged filter: a pending dirty mark becomes a super.markDirty call, which
                // leaves pendingRefresh unset.
                if (this.dirty && !this.isReady()) {
                    this.dirty = false;
                    super.markDirty();
                }
            } else {
                // Title changed: cancel the running request and reload
                this.title = currentText;
                this.stopRefresh();
                this.reload();
                this.pendingToggleItem = null;
                this.dirty = false;
                super.markDirty();
            }
        }
        PropertyBag message;
        // super.update and the full drain run under the pendingResponses lock, so other holders of
        // that lock cannot interleave with the processing.
        synchronized (this.pendingResponses) {
            super.update();
            message = this.poll();
            while (message != null) {
                this.onMessage(message);
                if (this.hasQueued) {
                    ScrollableList contentView = this.contentView;
                    if (contentView.items.selectedIndex == contentView.getItemCount() - 2) {
                        contentView.hasItems();
                    }
                    this.hasQueued = false;
                }
                message = this.poll();
            }
        }
    }

    private void onMessage(PropertyBag message) {
        // A DefaultStateHolder adds the extra button only when at least one user row arrived since
        // the last startRefresh.
        if (message instanceof DefaultStateHolder) {
            if (this.lastSelected != null) {
                this.pendingToggleItem = new MenuButton(this.owner, Language.getString(203),
                        this.toggleSize, this.toggleSize, this);
                this.pendingToggleItem.setSoftKeyLabel(SoftKeyBar.getInstance(), Language.getString(134));
                this.contentView.addItem(this.pendingToggleItem);
            }
        } else if (message instanceof FacebookUser) {
            FacebookUser facebookUser = (FacebookUser) message;
            this.lastSelected = facebookUser;
            switch (this.mode) {
                case 0: {
                    // The row's last argument is true while the screen is not ready.
                    this.contentView.addItem(new FriendRow(this.owner, facebookUser, !this.isReady()));
                    break;
                }
                case 1: {
                    // The server time is fetched once per load, since startRefresh resets it to 0,
                    // so every status row of one load shares the same reference time. Any mode
                    // other than 0 or 1 adds no row.
                    if (this.serverTime == 0) {
                        this.serverTime = SessionHandler.getInstance().getServerTime();
                    }
                    this.contentView.addItem(new FriendStatusRow(this.owner, facebookUser, this.serverTime, !this.isReady()));
                    break;
                }
            }
        }
    }

    @Override
    protected final void startRefresh() {
        PageController.getInstance().startSession();

        String nameFilter = null;
        // The filter stays null when the title is empty or equals the default title.
        if (this.title.compareTo("") != 0 && this.title.compareTo(this.defaultTitle) != 0) {
            nameFilter = this.title;
        }
        this.serverTime = 0;
        // The previous load's extra button goes back to the list through addItemScrolling; if it
        // was checked, the selection first moves up one row.
        if (this.pendingToggleItem != null) {
            ScrollableList contentView = this.contentView;
            if (this.pendingToggleItem.isChecked()) {
                contentView.setSelectedIndex(contentView.items.selectedIndex - 1, true);
            }
            contentView.addItemScrolling(this.pendingToggleItem, true);
            this.pendingToggleItem = null;
        }
        this.lastSelected = null;
        this.hasQueued = false;
        // Captured before pendingRefresh is cleared below, so the loader sees whether markDirty
        // asked for this load.
        boolean refresh = this.pendingRefresh;
        if (this.mode == 1) {
            this.active = true;
            this.loader = new FriendFeedLoader(this, nameFilter, refresh);
            this.loadingIndicator.target = this.loader;
        } else {
            if (this.pendingRefresh) { this.autoStart = true; }
            // Continuing from a queued user leaves active false and sets hasQueued; a fresh load
            // sets active and clears hasQueued.
            this.active = this.queuedItem == null;
            this.hasQueued = this.queuedItem != null;
            this.loader = new PagedLoader(this, nameFilter, this.queuedItem, refresh);
            this.loadingIndicator.target = this.loader;
        }
        // The queued user is consumed by this load, so a later reload starts from the beginning
        // again.
        this.queuedItem = null;
        if (refresh) {
            this.pendingRefresh = false;
        }
        if (this.loader != null) {
            // stopRefresh clears both requestKey and the SessionHandler registration.
            this.requestKey = this.loader;
            SessionHandler.getInstance().addRequest(this.loader);
        }
    }

    @Override
    protected final void stopRefresh() {
        this.requestKey = null;
        if (this.loader != null) {
            SessionHandler.getInstance().removeRequest(this.loader);
        }
        this.clearQueue();
        // Setting dirty lets update issue a markDirty once the screen is not ready; callers that
        // reload immediately clear it afterwards.
        this.dirty = true;
    }

    public final void onFailed(Request layer) {
        if (layer == this.loader) {
            this.loader = null;
            this.onResponseCode(2);
        }
    }

    public final void onLoaded(Request layer) {
        if (layer == this.loader) {
            // A PagedLoader whose hasMore is false queues a DefaultStateHolder before the code is
            // reported; onMessage turns it into the extra button if any user arrived.
            if (this.loader instanceof PagedLoader
                    && !((PagedLoader) this.loader).hasMore) {
                this.onResponse(this.loader, new DefaultStateHolder());
            }
            this.loader = null;
            // The special-code test runs first, so a code that is also positive still reports 2,
            // the same code onFailed reports. Otherwise a positive code gives 1 and anything else
            // gives 0.
            if (FontWrapper.isSpecialCode(layer.getCode())) {
                this.onResponseCode(2);
            } else if (FontWrapper.isPositive(layer.getCode())) {
                this.onResponseCode(1);
            } else {
                this.onResponseCode(0);
            }
        }
    }

    @Override
    public final boolean isLoaded() {
        // True when the base class reports loaded, or once onAttach has built the toggle.
        if (!(super.isLoaded() || this.modeToggle != null)) {
            return false;
        }
        return true;
    }

    @Override
    protected final void updateButtons() {
        // Nothing to update before onAttach has built the buttons
        if (this.modeToggle == null) {
            return;
        }
        // Losing focus deactivates the list selector and the toggle and puts the search field back
        // to its default.
        if (!this.focused) {
            this.contentView.setSelectorActive(false);
            this.modeToggle.setActive(false);
            this.searchField.applyDefault();
        } else {
            if (this.contentView.getItemCount() > 0) {
                this.contentView.scrollToFirst();
            }
            // With focus, an active search field keeps input focus. Otherwise the toggle is
            // switched off and back on after the list is activated, which leaves it as the active
            // control.
            if (this.searchField.isActive()) {
                this.contentView.setSelectorActive(false);
                this.searchField.setActive(true);
                this.searchField.focus();
                this.modeToggle.setActive(false);
                this.contentView.items.activate();
            } else {
                this.contentView.setSelectorActive(false);
                this.searchField.setActive(false);
                this.modeToggle.setActive(false);
                this.contentView.items.activate();
                this.modeToggle.setActive(true);
            }
        }
    }

    public final boolean handleKey(KeyState keyState) {
        boolean consumed = false;
        // Key bit 4 moves from the search field to the toggle, or, when the toggle is not checked,
        // from the first list row back to the search field.
        if (keyState.isActive(4)) {
            if (this.searchField.isActive()) {
                this.searchField.setActive(false);
                this.modeToggle.setActive(true);
                this.contentView.setSelectorActive(false);
                consumed = true;
            } else {
                if (!this.modeToggle.isChecked() && this.contentView.items.selectedIndex == 0) {
                    this.modeToggle.setActive(false);
                    this.searchField.setActive(true);
                    this.contentView.setSelectorActive(false);
                    this.contentView.items.activate();
                    consumed = true;
                }
            }
        } else {
            // Key bit 8 moves from a checked toggle to the search field, or from an active search
            // field into the list when the list can advance, turning its selector on at the first
            // row.
            if (keyState.isActive(8)) {
                if (this.modeToggle.isChecked()) {
                    this.modeToggle.setActive(false);
                    this.searchField.setActive(true);
                    this.contentView.setSelectorActive(false);
                    consumed = true;
                } else {
                    if (this.searchField.isActive() && this.contentView.items.canAdvance()) {
                        this.modeToggle.setActive(false);
                        this.searchField.setActive(false);
                        this.contentView.setSelectorEnabled(true);
                        this.contentView.setSelectorActive(true);
                        this.contentView.scrollToFirst();
                        consumed = true;
                    }
                }
            }
        }
        if (!consumed) {
            // If bits 1 or 2 go unconsumed outside the search field, its text is cleared first.
            // The key then goes to the checked toggle, to the active search field or, if the list
            // has an active item, to the list.
            if (!this.searchField.isActive() && (keyState.isActive(1) || keyState.isActive(2))) {
                this.searchField.setText("");
            }
            if (this.modeToggle.isChecked()) {
                consumed = this.modeToggle.handleKey(keyState);
            } else if (this.searchField.isActive()) {
                // In the search field, bits 1 and 2 are forwarded and consumed only when there is
                // text; on an empty field they fall through unconsumed.
                if (keyState.isActive(1) || keyState.isActive(2)) {
                    String text = (this.searchField == null ? "" : this.searchField.getText());
                    if (text.length() != 0) {
                        this.searchField.handleKey(keyState);
                        consumed = true;
                    }
                } else {
                    consumed = this.searchField.handleKey(keyState);
                    // A key the field did not handle that carries bit 16777216 (1 << 24) clears
                    // the text.
                    if (!consumed
                            && keyState.isActive(16777216)) {
                        this.searchField.setText("");
                    }
                }
            } else {
                if (this.contentView.items.activeItem != null) {
                    consumed = this.contentView.handleEvent(keyState);
                }
            }
        }
        return consumed;
    }

    public final void onEvent(MenuButton button) {
        if (button == this.modeToggle) {
            // The toggle flips between mode 0 and 1 and relabels itself.
            switch (this.mode) {
                case 0: {
                    this.modeToggle.setText(Language.getString(30));
                    this.mode = 1;
                    break;
                }
                case 1: {
                    this.modeToggle.setText(Language.getString(32));
                    this.mode = 0;
                    break;
                }
            }
            // The dirty flag set by stopRefresh is cleared because super.markDirty already
            // requests the reload; calling the base version keeps pendingRefresh unset.
            this.stopRefresh();
            this.dirty = false;
            super.markDirty();
            boolean refresh = this.mode == 1;
            PageScreen pageScreen = this;
            // Auto refresh is on only in mode 1 and changes only when the value differs. The
            // screen is therefore added to or removed from the MainMenu listeners once per switch,
            // taking its interval from Settings or resetting it to 0.
            if (refresh != pageScreen.autoRefresh) {
                pageScreen.autoRefresh = refresh;
                if (refresh) {
                    pageScreen.refreshInterval = Settings.getInstance().getRefreshInterval();
                    MainMenu.getInstance().addListener((MenuListener) pageScreen);
                } else {
                    MainMenu.getInstance().removeListener((MenuListener) pageScreen);
                    pageScreen.refreshInterval = 0;
                }
            }
        } else {
            // Choosing the extra button queues the last user row as the starting point and sets
            // dirty, so update triggers the next load.
            if (button == this.pendingToggleItem && this.lastSelected != null) {
                this.queuedItem = this.lastSelected;
                this.dirty = true;
            }
        }
    }

    @Override
    public final void markDirty() {
        // External dirty marks set pendingRefresh so the next load is a refresh; internal paths
        // call super.markDirty to avoid this.
        this.pendingRefresh = true;
        super.markDirty();
    }

    public final void tick() {
        // Only mode 0 reacts, marking the screen dirty while autoStart is false.
        if (this.mode == 0) {
            if (!this.autoStart) {
                this.dirty = true;
            }
        }
    }

    public final void commitSearch() {
        // The field is null until onAttach has run, so the call is skipped before then.
        if (this.searchField != null) {
            this.searchField.cancelEditing();
        }
    }
}
