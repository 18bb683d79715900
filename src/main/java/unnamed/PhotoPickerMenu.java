/*
 * Shows the user's notifications as a selectable list, and each row can open a dialog with two
 * choices. updateFrame queues a NotificationsFetcher. Its onLoaded stores the fetched Vector, sets
 * reopenPending and moves the screen to state 0, so the next updateFrame changes state instead of
 * fetching again, and isReady rebuilds the rows from the stored Vector. Rows in contentList keep
 * the same indexes as their entries in notificationList, so the dialogs and
 * removeSelectedNotification read the notification at the list's selected index. The static answer
 * methods queue a reply request and drop the answered row at once, without waiting for its result.
 */
package unnamed;

import java.util.Vector;

public final class PhotoPickerMenu extends BaseScreen implements NavigationListener, RequestStatusListener {

    /**
     * Dialog built by the show*Menu methods; each open replaces the previous one.
     */
    private MenuCommandHandler actionDialog;
    /**
     * Set when a fetch has just completed, so the following updateFrame changes state instead of
     * starting another fetch.
     */
    private boolean reopenPending = false;
    /**
     * While true, isReady leaves out the empty-list notice and tick keeps calling requestSkip on a
     * non-interactive screen; a successful fetch, or a non-special failure of the pending fetch,
     * resets it.
     */
    public boolean emptyNoticeShown = false;
    private Vector notificationList = null;
    /**
     * Notification the open dialog acts on; while it is non-null every show*Menu call returns at
     * once, so it works as a one-dialog guard, and failures of requests other than the pending
     * fetch clear it.
     */
    Notification selectedNotification = null;
    /**
     * The in-flight NotificationsFetcher; the callbacks compare against it by identity to tell the
     * list fetch apart from reply requests.
     */
    private NotificationsFetcher pendingRequest = null;

    /**
     * True for the first NotificationsFetcher only; every later fetch gets false.
     */
    private boolean firstLaunch = true;

    public PhotoPickerMenu(Viewport viewport, int width, int height) {
        super(viewport, width, height, true);
    }

    /**
     * Old rows are cleared first, then one NotificationItem is added per notification in Vector
     * order, each given the current server time, so a row's index equals its notification's index.
     */
    protected final boolean isReady() {
        if (notificationList == null) {
            return false;
        }

        ScrollableList list = super.contentList;
        if (!list.items.isEmpty()) {
            list.dispose();
        }

        if (notificationList.size() > 0) {
            list.lock();
            for (int i = 0; i < notificationList.size(); i++) {
                Notification notification = (Notification)notificationList.elementAt(i);
                list.addItem(new NotificationItem(viewport, notification, SessionHandler.getInstance().getServerTime(), this, !isInteractive()));
            }
            list.setSelectorActive(true);
            list.unlock();
        } else if (!emptyNoticeShown) {
            String emptyText = Language.getString(69);
            list.addItem(new TextRow(viewport, emptyText, Fonts.text, Fonts.text));
            list.setSelectorActive(false);
        }
        return true;
    }

    protected final void updateFrame() {
        // Either finishes a completed fetch by changing to state 0, or cancels any pending fetch
        // through onDeactivate and queues a new one that the scroller also targets.
        if (reopenPending) {
            reopenPending = false;
            onStateChange(0);
        } else {
            onDeactivate();
            pendingRequest = new NotificationsFetcher(this, false, firstLaunch);
            firstLaunch = false;
            scroller.target = pendingRequest;
            SessionHandler.getInstance().addRequest(pendingRequest);
        }
    }

    protected final void onDeactivate() {
        if (pendingRequest != null) {
            SessionHandler.getInstance().removeRequest(pendingRequest);
            pendingRequest = null;
        }
    }

    public final void onLoaded(Request result) {
        // Only code 0 counts as success, and only a NotificationsFetcher result is stored; a
        // successful reply request changes nothing here.
        boolean success = (result.getCode() == 0);
        if (success) {
            if (result instanceof NotificationsFetcher) {
                notificationList = ((NotificationsFetcher)result).getNotifications();
                reopenPending = true;
                requestSkip();
                onStateChange(0);
                PageController.getInstance().setNotificationCount(notificationList.size());
                IdlePageController.getInstance().clearScrollFlag();
                emptyNoticeShown = false;
                pendingRequest = null;
            }
        } else if (FontWrapper.isSpecialCode(result.getCode())) {
            if (result == pendingRequest) {
                pendingRequest = null;
                onStateChange(3);
            } else {
                selectedNotification = null;
            }
        } else if (result == pendingRequest) {
            emptyNoticeShown = false;
            pendingRequest = null;
            onStateChange(2);
        } else {
            selectedNotification = null;
        }
    }

    /**
     * When the pending fetch fails, the screen moves to state 3; any other failed request releases
     * the dialog guard.
     */
    public final void onFailed(Request request) {
        if (request == pendingRequest) {
            pendingRequest = null;
            onStateChange(3);
        } else {
            selectedNotification = null;
        }
    }

    /**
     * Opens the event dialog with option codes 6 and 7; the other show methods follow the same
     * steps with codes 4 and 5 (group), 0 and 1 (friend request) and 2 and 3 (poke).
     */
    public final void showEventMenu() {
        if (selectedNotification != null) {
            return;
        }
        selectedNotification = (Notification)notificationList.elementAt(super.contentList.items.selectedIndex);
        String title = Language.getString(65);
        String name = selectedNotification.getText();
        // The name is passed to highlightMatches as its own only match term with colour #515151,
        // and the result is appended to the localized title after a space.
        name = CanvasUtil.highlightMatches(name, new String[]{ name }, "#515151");
        title = title + " " + name;
        actionDialog = new MenuCommandHandler(this, viewport, title, Language.getString(134), Language.getString(116));
        actionDialog.addOption(6, Language.getString(60));
        actionDialog.addOption(7, Language.getString(61));
        actionDialog.setLayoutMode(0);
        actionDialog.onAppear();
    }

    public final void showGroupMenu() {
        if (selectedNotification != null) {
            return;
        }
        selectedNotification = (Notification)notificationList.elementAt(super.contentList.items.selectedIndex);
        String title = Language.getString(58);
        String name = selectedNotification.getText();
        name = CanvasUtil.highlightMatches(name, new String[]{ name }, "#515151");
        title = title + " " + name;
        actionDialog = new MenuCommandHandler(this, viewport, title, Language.getString(134), Language.getString(116));
        actionDialog.addOption(4, Language.getString(59));
        actionDialog.addOption(5, Language.getString(66));
        actionDialog.setLayoutMode(0);
        actionDialog.onAppear();
    }

    public final void showInbox() {
        PageController.getInstance().markDirty();
        PageController.getInstance().navigateTo(5, false);
    }

    public final void showFriendRequestMenu() {
        if (selectedNotification != null) {
            return;
        }
        selectedNotification = (Notification)notificationList.elementAt(super.contentList.items.selectedIndex);

        String title = Language.getString(67);
        // Friend requests and pokes title the dialog with the sender's name rather than the
        // notification text.
        String name = selectedNotification.owner.getName(true);
        name = CanvasUtil.highlightMatches(name, new String[]{ name }, "#515151");
        title = title + " " + name;
        actionDialog = new MenuCommandHandler(this, viewport, title, Language.getString(134), Language.getString(116));
        actionDialog.addOption(0, Language.getString(59));
        actionDialog.addOption(1, Language.getString(66));
        actionDialog.setLayoutMode(0);
        actionDialog.onAppear();
    }

    public final void showPokeMenu() {
        if (selectedNotification != null) {
            return;
        }
        selectedNotification = (Notification)notificationList.elementAt(super.contentList.items.selectedIndex);
        String title = Language.getString(72);

        String name = selectedNotification.owner.getName(true);
        name = CanvasUtil.highlightMatches(name, new String[]{ name }, "#515151");
        title = title + " " + name;
        actionDialog = new MenuCommandHandler(this, viewport, title, Language.getString(134), Language.getString(116));
        actionDialog.addOption(2, Language.getString(70));
        actionDialog.addOption(3, Language.getString(71));
        actionDialog.setLayoutMode(0);
        actionDialog.onAppear();
    }

    // NavigationListener: the notification rows by kind
    public final void openProfile() {
        showPokeMenu();
    }

    public final void openFriendRequests() {
        showFriendRequestMenu();
    }

    public final void openMessages() {
        showInbox();
    }

    public final void openGroups() {
        showGroupMenu();
    }

    public final void openEvents() {
        showEventMenu();
    }

    /**
     * Drops the selected row and its notification, keeping both collections at the same indexes.
     */
    final void removeSelectedNotification() {
        ScrollableList list = super.contentList;
        int index = list.items.selectedIndex;
        if (index >= 0) {
            // The item-count checks below read the list after this call.
            list.addItemScrolling(list.getItem(index), true);

            if (index < notificationList.size()) {
                notificationList.removeElementAt(index);
            }
            if (list.getItemCount() == 0) {
                String emptyText = Language.getString(69);
                list.addItem(new TextRow(viewport, emptyText, Fonts.text, Fonts.text));
                list.setSelectorActive(false);
            } else {
                // Keeps the selection in range: removing row 2 of 3 leaves 2 rows, so the
                // selection moves to index 1.
                if (index >= list.getItemCount()) {
                    index--;
                }
                list.setSelectedIndex(index, true);
            }
            PageController.getInstance().stepEvent(true);
        }
    }

    public final void tick() {
        // Runs on every tick while the empty notice is flagged on an unpaused, non-interactive
        // screen, and also cancels any pending reopen.
        if (emptyNoticeShown && !paused && !isInteractive()) {
            reopenPending = false;
            requestSkip();
        }
        super.tick();
    }

    /**
     * Queues a FriendConfirmRequest carrying the chosen answer at priority 25 with a
     * MessageFilter, then removes the row straight away; no listener is assigned here, and
     * selectedNotification stays set.
     */
    static void answerFriendRequest(PhotoPickerMenu page, boolean confirmFriend) {
        String uid = page.selectedNotification.getUid();
        ApiRequest request = null;
        if (confirmFriend) {
            request = new FriendConfirmRequest(uid, true);
        } else {
            request = new FriendConfirmRequest(uid, false);
        }
        request.priority = 25;
        request.filter = new MessageFilter();
        SessionHandler.getInstance().addRequest(request);
        page.removeSelectedNotification();
    }

    /**
     * Same steps as answerFriendRequest, using the notification's id for a GroupJoinRequest.
     */
    static void answerGroupInvite(PhotoPickerMenu page, boolean accept) {
        String groupId = page.selectedNotification.getId();
        ApiRequest request = new GroupJoinRequest(groupId, accept);
        request.priority = 25;
        request.filter = new MessageFilter();
        SessionHandler.getInstance().addRequest(request);
        page.removeSelectedNotification();
    }

    /**
     * Same steps again, passing the rsvp value through to EventRsvpRequest with the notification's
     * id.
     */
    static void answerEventInvite(PhotoPickerMenu page, int rsvp) {
        String eventId = page.selectedNotification.getId();
        ApiRequest request = new EventRsvpRequest(eventId, rsvp);
        request.priority = 25;
        request.filter = new MessageFilter();
        SessionHandler.getInstance().addRequest(request);
        page.removeSelectedNotification();
    }
}
