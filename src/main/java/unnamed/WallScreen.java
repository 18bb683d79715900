/*
 * A framed page that reads a wall through WallRequest and shows its posts in a ScrollableList
 * above a text entry panel. Focus moves between the list and the panel by key. The panel's confirm
 * key sends a WallPostRequest, and only one post may be in flight at a time. Both request kinds
 * report back through onLoaded and onFailed. A sent post ticks the wall page and fires a change,
 * while the back key cancels the pending read.
 */
package unnamed;

import java.util.Vector;

/**
 * Writing on a friend's wall: what the user wrote there before, and a box to
 * write a new post. The wall page that opened it is told when a post is sent.
 */
public final class WallScreen extends FramedWidget implements RequestStatusListener {
    private ScrollableList list;
    private TextInputPanel entryPanel;
    private Ticker wallPage;
    private Request postRequest;
    // Server time the posts' times are shown against
    public long time;
    // The writer (the user) and the owner of the wall
    public String messageId;
    public String name;
    /**
     * The last request passed to send; cleared when it loads or fails, and removed from the
     * SessionHandler by the back key.
     */
    public Request pendingRequest;

    public WallScreen(Viewport viewport, Ticker wallPage) {
        super(viewport, true);
        this.wallPage = wallPage;
        setVisible(false);
    }

    public final void setTitle(String title) {
        setText(title);
    }

    // Sends the request, or the one reading the wall when there is none
    public final void send(Request request) {
        if (request == null) {
            // A null request becomes a wall read for name and messageId.
            request = new WallRequest(this, name, messageId);
        }
        pendingRequest = request;
        SessionHandler.getInstance().addRequest(request);
    }

    /**
     * Builds the entry panel and the list once each. The panel comes first because the list's
     * height is derived from it: owner height less panel, soft key bar and label heights. The
     * panel is centred vertically and raised by the soft key bar, with the y shifted by 8. With
     * height 320, panel 60 and bar 30, that is 160 - 30 - 30 = 100, stored as 25600. Focus always
     * ends on the panel.
     */
    private void buildList() {
        if (entryPanel == null) {
            entryPanel = new TextInputPanel(owner, owner.width, Language.getString(196), "", 1024, Styles.input, Styles.menu, 3);
            entryPanel.setSoftKey(SoftKeyBar.getInstance(), Language.getString(119));
            entryPanel.terminate();
            entryPanel.setPosition(entryPanel.x, (owner.height / 2 - entryPanel.getNodeHeight() / 2 - SoftKeyBar.getInstance().getNodeHeight()) << 8);
            entryPanel.getGroup().terminate();
            entryPanel.getGroup().setPosition(entryPanel.x, entryPanel.y);
            addChild(entryPanel.getGroup());
            addChild(entryPanel);
        }
        if (list == null) {
            list = new ScrollableList(owner, scrollBar, getContentLeft(), getLabelHeight(), owner.height - entryPanel.getNodeHeight() - SoftKeyBar.getInstance().getNodeHeight() - getLabelHeight());
            addChild(list.items.view);
        }
        entryPanel.setFocused(true);
        list.setSelectorActive(false);
    }

    public final void onUpdate() {
        super.onUpdate();
        // the box keeps its Send label (buildList focused it before the page was shown)
        SoftKeyBar.getInstance().setSoftKeys("", entryPanel != null && entryPanel.isFocused() ? Language.getString(119) : "", Language.getString(115));
    }

    public final void setDirty(boolean dirty) {
        super.setDirty(dirty);
        // The first time the widget is marked dirty, the list and panel are built, so they exist
        // before the page is drawn.
        if (dirty && list == null) {
            buildList();
        }
    }

    public final void handleKey(KeyState keyState) {
        // Key 4 is checked before the panel sees any key, so while the list has items it always
        // moves focus to the list and scrolls to its last post.
        if (keyState.isActive(4) && entryPanel != null && entryPanel.isFocused() && list != null && list.getItemCount() > 0) {
            entryPanel.setFocused(false);
            list.setSelectorActive(true);
            list.scrollToLast();
            return;
        }
        if (entryPanel != null && entryPanel.isFocused() && entryPanel.handleKey(keyState)) {
            return;
        }
        // Key 8 on the last list item hands focus back to the panel below it.
        if (entryPanel != null && keyState.isActive(8) && list != null && list.items.selectedIndex == list.getItemCount() - 1) {
            entryPanel.setFocused(true);
            list.setSelectorActive(false);
            return;
        }
        // Sending needs focus on the panel, non-empty text and no post still in flight; the key is
        // marked released and ticked so it does not fire again next frame.
        if (keyState.isActive(16) && entryPanel != null && entryPanel.isFocused() && postRequest == null && entryPanel.getText().length() > 0) {
            keyState.addReleased(16);
            keyState.tick();
            postRequest = new WallPostRequest(this, name, entryPanel.getText());
            SessionHandler.getInstance().addRequest(postRequest);
            return;
        }
        // Leaving removes the pending read from the SessionHandler before the change fires, so a
        // late answer is not waited for; a post already sent is not removed.
        if (keyState.isActive(8388608)) {
            SessionHandler.getInstance().removeRequest(pendingRequest);
            pendingRequest = null;
            keyState.addReleased(8388608);
            keyState.tick();
            fireChanged(false);
            return;
        }
        // Other keys scroll the list only while the panel is unfocused.
        if ((entryPanel == null || !entryPanel.isFocused()) && list != null) {
            list.handleEvent(keyState);
        }
    }

    public final void onFailed(Request request) {
        if (request == pendingRequest) {
            pendingRequest = null;
        }
        // Clearing postRequest on failure lets the user send again.
        if (request == postRequest) {
            postRequest = null;
        }
    }

    public final void onLoaded(Request request) {
        if (request == pendingRequest) {
            pendingRequest = null;
        }
        if (request == postRequest) {
            postRequest = null;
            // Only a successful post refreshes the wall page and fires a change; either way the
            // post answer is not treated as a wall read.
            if (request.getCode() == 0) {
                if (wallPage != null) {
                    wallPage.tick();
                }
                fireChanged(true);
            }
            return;
        }
        if (request.getCode() == 0 && request instanceof WallRequest) {
            if (list == null) {
                buildList();
            }
            Vector posts = ((WallRequest) request).wallPosts;
            list.lock();
            // Posts are added from the last index to the first, and lock/unlock wraps the batch. A
            // post whose sender equals messageId becomes a UserItem and any other a GroupItem; the
            // view then scrolls to the end.
            for (int i = posts.size() - 1; i >= 0; --i) {
                Message post = (Message) posts.elementAt(i);
                if (post.getFrom().equals(messageId)) {
                    list.addItem(new UserItem(owner, post, dirty, time));
                } else {
                    list.addItem(new GroupItem(owner, post, dirty, time));
                }
            }
            list.unlock();
            list.scrollToLast();
        }
    }
}
