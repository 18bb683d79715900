package unnamed;

import java.util.Vector;

public final class NotificationsPage extends BaseScreen implements NavigationListener, ResultListener3 {

    private NotificationActionsDialog actionDialog;
    private boolean reopenPending = false;
    public boolean emptyNoticeShown = false;
    private Vector photos = null;
    FeedItem2 selectedPhoto = null;
    private NotificationsFetcher pendingRequest = null;

    private boolean firstLaunch = true;

    public NotificationsPage(Viewport viewport, int width, int height) {
        super(viewport, width, height, true);
    }

    protected final boolean isReady() {
        if (photos == null) {
            return false;
        }

        ScrollableList photoList = super.contentList;
        if (!photoList.items.isEmpty()) {
            photoList.dispose();
        }

        if (photos.size() > 0) {
            photoList.lock();
            for (int i = 0; i < photos.size(); i++) {
                FeedItem2 photo = (FeedItem2)photos.elementAt(i);
                photoList.addItem(new StatusRow(viewport, photo, SessionHandler.getInstance().getServerTime(), this, !isInteractive()));
            }
            photoList.setSelectorActive(true);
            photoList.unlock();
        } else if (!emptyNoticeShown) {
            String noPhotosText = Language.getString(69);
            photoList.addItem(new ChatMenuWidget(viewport, noPhotosText, Colors.DEFAULT, Colors.DEFAULT));
            photoList.setSelectorActive(false);
        }
        return true;
    }

    protected final void updateFrame() {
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

    public final void onLoaded(Layer result) {
        boolean success = (result.getWidth() == 0);
        if (success) {
            if (result instanceof NotificationsFetcher) {
                photos = ((NotificationsFetcher)result).getNotifications();
                reopenPending = true;
                requestSkip();
                onStateChange(0);
                PageController.getInstance().setLayoutMode(photos.size());
                IdlePageController.getInstance().clearScrollFlag();
                emptyNoticeShown = false;
                pendingRequest = null;
            }
        } else if (FontWrapper.isSpecialCode(result.getWidth())) {
            if (result == pendingRequest) {
                pendingRequest = null;
                onStateChange(3);
            } else {
                selectedPhoto = null;
            }
        } else if (result == pendingRequest) {
            emptyNoticeShown = false;
            pendingRequest = null;
            onStateChange(2);
        } else {
            selectedPhoto = null;
        }
    }

    public final void onFailed(Layer request) {
        if (request == pendingRequest) {
            pendingRequest = null;
            onStateChange(3);
        } else {
            selectedPhoto = null;
        }
    }

    public final void showEditMenu() {
        if (selectedPhoto != null) {
            return;
        }
        selectedPhoto = (FeedItem2)photos.elementAt(super.contentList.items.selectedIndex);
        String title = Language.getString(65);
        String ownerName = selectedPhoto.getText();
        ownerName = CanvasUtil.highlightMatches(ownerName, new String[]{ ownerName }, "#515151");
        title = title + " " + ownerName;
        actionDialog = new NotificationActionsDialog(this, viewport, title, Language.getString(134), Language.getString(116));
        actionDialog.addOption(6, Language.getString(60));
        actionDialog.addOption(7, Language.getString(61));
        actionDialog.setLayoutMode(0);
        actionDialog.onAppear();
    }

    public final void showOptionsMenu() {
        if (selectedPhoto != null) {
            return;
        }
        selectedPhoto = (FeedItem2)photos.elementAt(super.contentList.items.selectedIndex);
        String title = Language.getString(58);
        String ownerName = selectedPhoto.getText();
        ownerName = CanvasUtil.highlightMatches(ownerName, new String[]{ ownerName }, "#515151");
        title = title + " " + ownerName;
        actionDialog = new NotificationActionsDialog(this, viewport, title, Language.getString(134), Language.getString(116));
        actionDialog.addOption(4, Language.getString(59));
        actionDialog.addOption(5, Language.getString(66));
        actionDialog.setLayoutMode(0);
        actionDialog.onAppear();
    }

    public final void markDone() {
        PageController.getInstance().markDirty();
        PageController.getInstance().navigateTo(5, false);
    }

    public final void showPhotoActions() {
        if (selectedPhoto != null) {
            return;
        }
        selectedPhoto = (FeedItem2)photos.elementAt(super.contentList.items.selectedIndex);

        String title = Language.getString(67);
        String ownerName = selectedPhoto.owner.getName(true);
        ownerName = CanvasUtil.highlightMatches(ownerName, new String[]{ ownerName }, "#515151");
        title = title + " " + ownerName;
        actionDialog = new NotificationActionsDialog(this, viewport, title, Language.getString(134), Language.getString(116));
        actionDialog.addOption(0, Language.getString(59));
        actionDialog.addOption(1, Language.getString(66));
        actionDialog.setLayoutMode(0);
        actionDialog.onAppear();
    }

    public final void showPhotoMoreActions() {
        if (selectedPhoto != null) {
            return;
        }
        selectedPhoto = (FeedItem2)photos.elementAt(super.contentList.items.selectedIndex);
        String title = Language.getString(72);

        String ownerName = selectedPhoto.owner.getName(true);
        ownerName = CanvasUtil.highlightMatches(ownerName, new String[]{ ownerName }, "#515151");
        title = title + " " + ownerName;
        actionDialog = new NotificationActionsDialog(this, viewport, title, Language.getString(134), Language.getString(116));
        actionDialog.addOption(2, Language.getString(70));
        actionDialog.addOption(3, Language.getString(71));
        actionDialog.setLayoutMode(0);
        actionDialog.onAppear();
    }

    // NavigationListener: the notification rows by kind
    public final void openProfile() {
        showPhotoMoreActions();
    }

    public final void openFriendRequests() {
        showPhotoActions();
    }

    public final void openMessages() {
        markDone();
    }

    public final void openGroups() {
        showOptionsMenu();
    }

    public final void openEvents() {
        showEditMenu();
    }

    final void removeSelectedPhoto() {
        ScrollableList list = super.contentList;
        int index = list.items.selectedIndex;
        if (index >= 0) {
            list.addItemScrolling(list.getItem(index), true);

            if (index < photos.size()) {
                photos.removeElementAt(index);
            }
            if (list.getItemCount() == 0) {
                String noPhotosText = Language.getString(69);
                list.addItem(new ChatMenuWidget(viewport, noPhotosText, Colors.DEFAULT, Colors.DEFAULT));
                list.setSelectorActive(false);
            } else {
                if (index >= list.getItemCount()) {
                    index--;
                }
                list.setSelectedIndex(index, true);
            }
            PageController.getInstance().stepEvent(true);
        }
    }

    public final void tick() {
        if (emptyNoticeShown && !paused && !isInteractive()) {
            reopenPending = false;
            requestSkip();
        }
        super.tick();
    }

    static void queueFlagPhoto(NotificationsPage menu, boolean confirmFriend) {
        String photoId = menu.selectedPhoto.getUid();
        ApiRequest request = null;
        if (confirmFriend) {
            request = new FriendConfirmRequest(photoId, true);
        } else {
            request = new FriendConfirmRequest(photoId, false);
        }
        request.priority = 25;
        request.filter = new MessageFilter();
        SessionHandler.getInstance().addRequest(request);
        menu.removeSelectedPhoto();
    }

    static void queueRenamePhoto(NotificationsPage menu, boolean confirmFriend) {
        String ownerId = menu.selectedPhoto.getId();
        ApiRequest request = new GroupJoinRequest(ownerId, confirmFriend);
        request.priority = 25;
        request.filter = new MessageFilter();
        SessionHandler.getInstance().addRequest(request);
        menu.removeSelectedPhoto();
    }

    static void queueRotatePhoto(NotificationsPage menu, int interval) {
        String ownerId = menu.selectedPhoto.getId();
        ApiRequest request = new EventRsvpRequest(ownerId, interval);
        request.priority = 25;
        request.filter = new MessageFilter();
        SessionHandler.getInstance().addRequest(request);
        menu.removeSelectedPhoto();
    }
}
