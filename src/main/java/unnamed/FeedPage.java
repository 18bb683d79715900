package unnamed;

/**
 * The home page: the user's title bar over the tabs News (0), Wall (1),
 * Friends (2), Photos (3: own albums, or friends' photos), Notifications (4)
 * and Inbox (5). The notifications tab shows how many are waiting.
 */
public final class FeedPage extends LabeledContainer {
    // The user whose home this is
    public String currentFeed;
    public boolean onlineMode;
    public NewsPage headerPanel;
    public Page firstTab;
    public Page secondTab;
    public PhotoPickerMenu thirdPanel;
    public InboxPage updatesPanel;
    public TextInput statusInput;
    public boolean secondTabShown;
    // Number of notifications shown on the notifications tab
    public int selectedIndex;
    private ScrollingText badge;

    public FeedPage(Viewport owner, String userId) {
        super(owner, 3, userId, 10);
        this.exitStyle = 1;
        super.transitionTime = 400;
        super.refreshInterval = 1000;
        this.onlineMode = PageController.getInstance().isOnline();
        this.selectedIndex = 0;
        // A single badge is kept for the page's whole life; rebuild only takes it out and puts it
        // back.
        this.badge = new ScrollingText(owner, "", Fonts.title, 0xCC0000);
        this.badge.setZOrderDepth(30);
        // First build: no cursor position and an empty draft.
        this.rebuild(userId, 0, "");
    }

    // Builds the tabs again (after a change of language or connection mode)
    public final void rebuild(String userId, int cursor, String draft) {
        this.currentFeed = userId;
        // Disposes whichever photos page is not the one in the tab bar; the one in the tab bar
        // goes out with the items below.
        if (this.secondTabShown && this.firstTab != null) {
            this.firstTab.dispose();
        } else if (!this.secondTabShown && this.secondTab != null) {
            this.secondTab.dispose();
        }
        this.items.removeAll(true);
        // Taken out without disposing, so the same badge can be put back after the new tabs.
        this.items.removeChild(this.badge, false);
        final int pageX = this.getMenuX();
        // One pixel above the menu's own y.
        final int pageY = this.getMenuY() - 1;
        this.headerPanel = new NewsPage(owner, pageX, pageY);
        this.items.addItem(Language.getString(153), Icons.newsIcon, 0, this.headerPanel);
        this.items.addItem(Language.getString(156), Icons.wallIcon, 1, new WallPage(owner, pageX, pageY, userId, true));
        this.items.addItem(Language.getString(34), Icons.friendsIcon, 2, new StreamScreen(owner, pageX, pageY, 0, ""));
        this.firstTab = new AlbumListPage(owner, userId, true, pageX, pageY, true);
        this.secondTab = new FriendPhotosPage(owner, pageX, pageY);
        // After every rebuild, the Photos tab shows the user's own albums.
        this.secondTabShown = false;
        this.items.addItem(Language.getString(155), Icons.photosIcon, 3, this.firstTab);
        this.thirdPanel = new PhotoPickerMenu(owner, pageX, pageY);
        this.items.addItem(Language.getString(154), Icons.notifIcon, 4, this.thirdPanel);
        this.updatesPanel = new InboxPage(owner, pageX, pageY);
        this.items.addItem(Language.getString(151), Icons.inboxIcon, 5, this.updatesPanel);
        this.items.addChild(this.badge);
        this.setLayer(this.getLayer());
        // With no status input, the draft and cursor are dropped.
        if (this.statusInput != null) {
            this.statusInput.text = draft;
            this.statusInput.cursor = cursor;
        }
        // Applies the kept notification count again, so the badge follows the new tab positions.
        this.select(this.selectedIndex);
    }

    public final void onShow() {
        super.onShow();
        super.transition = 0;
        this.layoutTitle();
    }

    // Shown again after logging in anew
    public final void restore() {
        PageController.getInstance().showHomePage();
    }

    public final void showLayout() {
        this.layoutTitle();
    }

    public final void refresh() {
        this.layoutTitle();
    }

    // Refresh (PageController.refreshScreen): the title reads the user's
    // status again and the shown tab reloads
    public final void repaint() {
        this.layoutTitle();
        super.repaint();
    }

    // Shows the number of waiting notifications on their tab
    public final void select(int count) {
        this.selectedIndex = count;
        // A count of zero or less shows no text and hides the badge.
        this.badge.setText(count > 0 ? String.valueOf(count) : "");
        // A negative x for the notifications tab also hides the badge.
        int x = ((TabBarView) this.items).getItemX(4);
        // 12 px right of the tab's x and 8 px down, in 1/256 pixel: x 60 gives 72 << 8 = 18432.
        this.badge.setMargins((x + 12) << 8, 8 << 8);
        this.badge.setVisible(count > 0 && x >= 0);
    }

    public final void updateEvents(int count, long time, boolean userAction) {
        // Only the count is used; time and userAction are ignored.
        this.select(count);
    }
}
