/*
 * A screen for one post's comments: a header row, comment rows shown in batches of 20, a load-more
 * button, and a text panel for writing a comment when the post allows it. The button starts a
 * CommentsRequest; onLoaded merges users, stores the comments and calls buildList for the next
 * batch. Nothing is built until the first successful fetch sets initialized; after that, setDirty
 * builds the list. Keys post a comment, cancel the fetch, or toggle the own like, and each also
 * updates dataSource at once.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class FeedScreen extends FramedWidget implements EventListener, RequestStatusListener {
    private ScrollableList list;
    private MenuButton footer;
    private TextInputPanel entryPanel;
    /**
     * Set after the first successful fetch. Later footer presses page through the stored comments
     * instead of fetching again.
     */
    private boolean fetched;
    /**
     * Counts the comment rows already inserted; buildList adds the next 20 from this index.
     */
    private int loadedCount;
    /**
     * Set by the footer button. It decides whether onLoaded rebuilds the list or only appends new
     * comments.
     */
    private boolean reloading;
    private UserItem headerItem;
    public long lastTimestamp;
    /**
     * Cleared when the fetch completes or fails, or when key 8388608 cancels it.
     */
    private CommentsRequest pendingRequest;
    public PostSource dataSource;
    public boolean allowPosting;
    public boolean isOwner;
    public String targetId;
    public String filter;
    public Album sortOrder;
    public int cursor;
    public boolean initialized = false;
    private String ownUserId;

    public FeedScreen(Viewport viewport) {
        super(viewport, true);
        fetched = false;
        loadedCount = 0;
        reloading = false;
        cursor = -1;
        setVisible(false);
        try {
            ownUserId = SessionHandler.getInstance().getUserId();
        } catch (ApiException ex) {
            ex.printStackTrace();
        }
    }

    private void buildList() {
        boolean entryAdded = false;
        // The panel is created once. entryAdded makes the end of this method position and attach
        // it after the list exists.
        if (entryPanel == null && dataSource.canComment()) {
            entryPanel = new TextInputPanel(owner, owner.width, Language.getString(25), Language.getString(22), 1024, Styles.input, Styles.menu, 3);
            entryPanel.setSoftKey(SoftKeyBar.getInstance(), Language.getString(119));
            entryPanel.terminate();
            entryAdded = true;
        }
        if (entryPanel != null) {
            entryPanel.setFocused(false);
        }
        if (list == null) {
            // The list height is the viewport height less the entry panel, soft key bar and title
            // label heights.
            list = new ScrollableList(owner, scrollBar, getContentLeft(), getLabelHeight(), ((Viewport) owner).height - (entryPanel == null ? 0 : entryPanel.getNodeHeight()) - SoftKeyBar.getInstance().getNodeHeight() - getLabelHeight());
            addChild(list.items.view);
        }
        Vector postComments = dataSource.getComments();
        Hashtable postProfiles = dataSource.getProfiles();
        if (headerItem == null) {
            headerItem = new UserItem(owner, dataSource, dataSource.getProfiles(), dirty);
            headerItem.link = filter;
            headerItem.target = sortOrder;
            // The header type is 4 when a filter or sort order is set, otherwise 0.
            if (headerItem.target == null && headerItem.link == null) {
                headerItem.type = 0;
            } else {
                headerItem.type = 4;
            }
            headerItem.linkId = cursor;
            list.addItem(headerItem);
        }
        if (footer != null) {
            list.appendItem(footer);
        }
        // A new load-more button is needed while comments remain beyond this batch or not all of
        // them are fetched locally. It goes at index 1, just below the header.
        if (loadedCount + 20 < dataSource.getCommentCount() || postComments.size() < dataSource.getCommentCount()) {
            footer = null;
            int remainingCount = dataSource.getCommentCount() - loadedCount - 20;
            String moreLabel = "";
            // With 45 comments, 20 fetched and none shown, remainingCount is 25 and label 208 with
            // 20 is used. With 30 comments all fetched, remainingCount is 10 and label 207 with 30
            // is used.
            if (postComments.size() < dataSource.getCommentCount() && dataSource.getCommentCount() > 20 || remainingCount > 20) {
                moreLabel = TextRange.replaceFirst(Language.getString(208), "%d", String.valueOf(20));
            } else {
                moreLabel = TextRange.replaceFirst(Language.getString(207), "%d", String.valueOf(dataSource.getCommentCount()));
            }
            footer = new MenuButton(owner, moreLabel, 210, 210, this);
            footer.setSize(footer.getNodeWidth(), 10 + footer.getNodeHeight());
            footer.setSoftKey(SoftKeyBar.getInstance(), Language.getString(134));
            list.insertItem(footer, 1);
        }
        if (postComments.size() > 0) {
            list.lock();
            int limit = loadedCount + 20 < postComments.size() ? loadedCount + 20 : postComments.size();
            // New rows go in above the rows already loaded. With header, footer and 20 comments,
            // 22 minus 20 gives index 2. Every row goes in at the same index, so later vector
            // entries end up above earlier ones.
            int insertIndex = list.getItemCount() - loadedCount;
            for (int commentIndex = loadedCount; commentIndex < limit; ++commentIndex) {
                StreamComment postComment = (StreamComment) postComments.elementAt(commentIndex);
                // Comments by the post's author get a UserItem row; others get a GroupItem row.
                if (postComment.getFrom().equals(dataSource.getAuthorId())) {
                    list.insertItem(new UserItem(owner, postComment, lastTimestamp, postProfiles, dirty, true), insertIndex);
                } else {
                    list.insertItem(new GroupItem(owner, postComment, dirty, lastTimestamp, postProfiles, true), insertIndex);
                }
                ++loadedCount;
            }
            list.unlock();
        }
        list.scrollToLast();
        if (entryAdded) {
            // Centres the panel vertically above the soft key bar, with y shifted left 8 bits. A
            // 320-high viewport, 40-high panel and 30-high bar give 110 << 8.
            entryPanel.setPosition(entryPanel.x, (((Viewport) owner).height / 2 - entryPanel.getNodeHeight() / 2 - SoftKeyBar.getInstance().getNodeHeight()) << 8);
            entryPanel.group.terminate();
            entryPanel.group.setPosition(entryPanel.x, entryPanel.y);
            addChild(entryPanel.group);
            addChild(entryPanel);
        }
        if (entryPanel != null) {
            entryPanel.setFocused(true);
        }
        // The row selector is active only when there is no entry panel.
        list.setSelectorActive(entryPanel == null);
    }

    public final void buildContent() {
    }

    /**
     * Checks run in order and the first match returns. Key 4 leaves the focused panel, then the
     * panel gets the key, then key 8 on the last row moves focus into the panel.
     */
    public final void handleKey(KeyState keyState) {
        if (keyState.isActive(4) && entryPanel != null && entryPanel.isFocused()) {
            entryPanel.setFocused(false);
            list.setSelectorActive(true);
            list.scrollToLast();
            return;
        }
        if (entryPanel != null && entryPanel.isFocused() && entryPanel.handleKey(keyState)) {
            return;
        }
        if (entryPanel != null && keyState.isActive(8) && list != null && list.items.selectedIndex == list.getItemCount() - 1) {
            entryPanel.setFocused(true);
            list.setSelectorActive(false);
            return;
        }
        // Posting needs a focused, non-empty panel and no pending fetch. The comment is added to
        // dataSource with the current time in seconds, so it shows before the server answers.
        if (keyState.isActive(16) && entryPanel != null && entryPanel.isFocused() && pendingRequest == null && entryPanel.getText().length() > 0) {
            keyState.addReleased(8388608);
            keyState.tick();
            String text = entryPanel.getText();
            Request request = new AddCommentRequest(this, ownUserId, targetId, text);
            ((ApiRequest) request).priority = 25;
            request.setFilter(new SelectableFilter());
            SessionHandler.getInstance().addRequest(request);
            dataSource.addComment(new StreamComment(text, "", ownUserId, System.currentTimeMillis() / 1000L));
            fireChanged(false);
            return;
        }
        if (keyState.isActive(8388608)) {
            SessionHandler.getInstance().removeRequest(pendingRequest);
            pendingRequest = null;
            keyState.addReleased(8388608);
            keyState.tick();
            fireChanged(false);
            return;
        }
        // When isOwner is set, the own like is removed; otherwise it is added. Both the server and
        // dataSource are updated.
        if (keyState.isActive(2097152)) {
            keyState.addReleased(2097152);
            keyState.tick();
            if (isOwner) {
                Request request = new RemoveLikeRequest(null, ownUserId, targetId);
                ((ApiRequest) request).priority = 25;
                request.setFilter(new SelectableFilter());
                SessionHandler.getInstance().addRequest(request);
                dataSource.removeLike(ownUserId, true);
            } else {
                Request request = new AddLikeRequest(null, ownUserId, targetId);
                ((ApiRequest) request).priority = 25;
                request.setFilter(new SelectableFilter());
                SessionHandler.getInstance().addRequest(request);
                dataSource.addLike(ownUserId);
            }
            fireChanged(false);
            return;
        }
        if ((entryPanel == null || !entryPanel.isFocused()) && list != null) {
            list.handleEvent(keyState);
        }
    }

    public final void onUpdate() {
        super.onUpdate();
        if (list != null && list.items.hasSelection() && list.items.selectedItem != null) {
            list.items.selectedItem.setFocused(true);
        }
    }

    public final void updateTitle() {
        // When posting is allowed, the left soft key reads label 125 or 139 depending on isOwner;
        // otherwise it is blank.
        if (allowPosting && !isOwner) {
            SoftKeyBar.getInstance().setLeftText(Language.getString(125));
        } else if (allowPosting && isOwner) {
            SoftKeyBar.getInstance().setLeftText(Language.getString(139));
        } else {
            SoftKeyBar.getInstance().setLeftText("");
        }
    }

    public final void onFailed(Request request) {
        if (request == pendingRequest) {
            pendingRequest = null;
        }
        if (request.getCode() == 1) {
            PageController.getInstance().showSettings();
        }
    }

    public final void onLoaded(Request request) {
        if (request == pendingRequest) {
            pendingRequest = null;
        }
        // Only a successful CommentsRequest is handled, and its result replaces the stored
        // comments.
        if (request.getCode() == 0 && request instanceof CommentsRequest) {
            fetched = true;
            Vector fetchedComments = ((CommentsRequest) request).comments;
            if (reloading && fetchedComments != null) {
                // Drops entries from the front until no more than the known count remain: 25
                // fetched with a count of 22 leaves 22.
                while (fetchedComments.size() > dataSource.getCommentCount()) {
                    fetchedComments.removeElementAt(0);
                }
            } else if (fetchedComments != null) {
                list.lock();
                // Adds rows for the entries in front of the known count. 25 fetched with a count
                // of 22 adds indexes 2, 1 and 0, in that order.
                int commentIndex = fetchedComments.size() - dataSource.getCommentCount() - 1;
                while (commentIndex >= 0) {
                    StreamComment postComment = (StreamComment) fetchedComments.elementAt(commentIndex);
                    if (postComment.getFrom().equals(dataSource.getAuthorId())) {
                        list.addItem(new UserItem(owner, postComment, lastTimestamp, ((CommentsRequest) request).userCache, dirty, true));
                    } else {
                        list.addItem(new GroupItem(owner, postComment, dirty, lastTimestamp, ((CommentsRequest) request).userCache, true));
                    }
                    ++loadedCount;
                    --commentIndex;
                }
                list.unlock();
                list.scrollToLast();
            }
            lastTimestamp = request.getTimestamp();
            Hashtable fetchedUsers = ((CommentsRequest) request).userCache;
            if (fetchedComments != null) {
                Hashtable postProfiles = dataSource.getProfiles();
                // With no stored profiles, the fetched map is taken as is. Otherwise, fetched
                // users with a non-empty uid are merged in, replacing any with the same uid.
                if (postProfiles == null) {
                    dataSource.setProfiles(fetchedUsers);
                } else if (fetchedUsers != null) {
                    Enumeration userEnum = fetchedUsers.elements();
                    if (userEnum != null) {
                        while (userEnum.hasMoreElements()) {
                            FacebookUser fetchedUser = (FacebookUser) userEnum.nextElement();
                            if (fetchedUser != null && fetchedUser.getUid() != null && !fetchedUser.getUid().equals("")) {
                                postProfiles.put(fetchedUser.getUid(), fetchedUser);
                            }
                        }
                    }
                }
                dataSource.setComments(fetchedComments);
                updateTitle();
                if (reloading) {
                    buildList();
                } else {
                    // This path relies on buildList having created footer and entryPanel. With 30
                    // comments and 5 loaded, 25 minus 20 is 5, so the footer switches to label 207
                    // with the total.
                    int remainingCount = dataSource.getCommentCount() - loadedCount;
                    if (remainingCount - 20 <= 20) {
                        String caption = TextRange.replaceFirst(Language.getString(207), "%d", String.valueOf(dataSource.getCommentCount()));
                        footer.setCaption(caption);
                    }
                    entryPanel.setFocused(false);
                    entryPanel.setFocused(true);
                }
            }
            initialized = true;
        }
    }

    public final void setDirty(boolean dirty) {
        super.setDirty(dirty);
        // Does nothing until the first fetch succeeds; the first dirty call after that builds the
        // list.
        if (!initialized) {
            return;
        }
        if (dirty && list == null) {
            buildList();
        }
        if (list != null) {
            for (int i = 0; i < list.getItemCount(); ++i) {
                ListRow item = list.getItem(i);
                if (item instanceof IntCallback) {
                    ((IntCallback) item).onChanged(dirty ? 0 : 1);
                }
            }
        }
    }

    public final void onEvent(MenuButton button) {
        reloading = true;
        // The first press fetches from the server, and onLoaded then rebuilds because reloading is
        // set. Later presses show the next batch of stored comments.
        if (!fetched) {
            pendingRequest = new CommentsRequest(this, targetId);
            SessionHandler.getInstance().addRequest(pendingRequest);
            return;
        }
        buildList();
    }

    public final void onRefresh() {
        if (entryPanel != null) {
            entryPanel.cancelEditing();
        }
    }
}
