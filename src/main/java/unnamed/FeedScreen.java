package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class FeedScreen extends FramedWidget implements EventListener, ResultListener3 {
    private ScrollableList list;
    private MenuButton footer;
    private TextInputPanel toolbar;
    private boolean fetched;
    private int loadedCount;
    private boolean reloading;
    private UserItem headerItem;
    public long lastTimestamp;
    private CommentsRequest pendingRequest;
    public SessionState dataSource;
    public boolean allowPosting;
    public boolean isOwner;
    public String targetId;
    public String filter;
    public Album sortOrder;
    public int cursor;
    public boolean initialized = false;
    private String sessionId;

    public FeedScreen(Viewport p_menu) {
        super(p_menu, true);
        fetched = false;
        loadedCount = 0;
        reloading = false;
        cursor = -1;
        setVisible(false);
        try {
            sessionId = SessionHandler.getInstance().getUserId();
        } catch (ApiException ex) {
            ex.printStackTrace();
        }
    }

    private void buildList() {
        boolean v_not = false;
        if (toolbar == null && dataSource.isConnected()) {
            toolbar = new TextInputPanel(owner, owner.width, Language.getString(25), Language.getString(22), 1024, Styles.input, Styles.menu, 3);
            toolbar.setSoftKey(SoftKeyBar.getInstance(), Language.getString(119));
            toolbar.terminate();
            v_not = true;
        }
        if (toolbar != null) {
            toolbar.setFocused(false);
        }
        if (list == null) {
            list = new ScrollableList(owner, scrollBar, getContentLeft(), getLabelHeight(), ((Viewport) owner).height - (toolbar == null ? 0 : toolbar.getHeight2()) - SoftKeyBar.getInstance().getHeight2() - getLabelHeight());
            addChild(list.items.view);
        }
        Vector v_vec = dataSource.getFriends();
        Hashtable v_friends = dataSource.getExtras();
        if (headerItem == null) {
            headerItem = new UserItem(owner, dataSource, dataSource.getExtras(), dirty);
            headerItem.link = filter;
            headerItem.target = sortOrder;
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
        if (loadedCount + 20 < dataSource.getRetryCount() || v_vec.size() < dataSource.getRetryCount()) {
            footer = null;
            int v_amount = dataSource.getRetryCount() - loadedCount - 20;
            String v_i = "";
            if (v_vec.size() < dataSource.getRetryCount() && dataSource.getRetryCount() > 20 || v_amount > 20) {
                v_i = TextRange.replaceFirst(Language.getString(208), "%d", String.valueOf(20));
            } else {
                v_i = TextRange.replaceFirst(Language.getString(207), "%d", String.valueOf(dataSource.getRetryCount()));
            }
            footer = new MenuButton(owner, v_i, 210, 210, this);
            footer.setSize(footer.getWidth2(), 10 + footer.getHeight2());
            footer.setSoftKey(SoftKeyBar.getInstance(), Language.getString(134));
            list.insertItem(footer, 1);
        }
        if (v_vec.size() > 0) {
            list.lock();
            int limit = loadedCount + 20 < v_vec.size() ? loadedCount + 20 : v_vec.size();
            int v_j = list.getItemCount() - loadedCount;
            for (int v_k = loadedCount; v_k < limit; ++v_k) {
                ChatMessage v_msg = (ChatMessage) v_vec.elementAt(v_k);
                if (v_msg.getFrom().equals(dataSource.getUserId())) {
                    list.insertItem(new UserItem(owner, v_msg, lastTimestamp, v_friends, dirty, true), v_j);
                } else {
                    list.insertItem(new GroupItem(owner, v_msg, dirty, lastTimestamp, v_friends, true), v_j);
                }
                ++loadedCount;
            }
            list.unlock();
        }
        list.scrollToLast();
        if (v_not) {
            toolbar.setPosition(toolbar.x, (((Viewport) owner).height / 2 - toolbar.getHeight2() / 2 - SoftKeyBar.getInstance().getHeight2()) << 8);
            toolbar.group.terminate();
            toolbar.group.setPosition(toolbar.x, toolbar.y);
            addChild(toolbar.group);
            addChild(toolbar);
        }
        if (toolbar != null) {
            toolbar.setFocused(true);
        }
        list.setSelectorActive(toolbar == null);
    }

    public final void buildContent() {
    }

    public final void handleKey(KeyState keyState) {
        if (keyState.isActive(4) && toolbar != null && toolbar.isFocused()) {
            toolbar.setFocused(false);
            list.setSelectorActive(true);
            list.scrollToLast();
            return;
        }
        if (toolbar != null && toolbar.isFocused() && toolbar.handleKey(keyState)) {
            return;
        }
        if (toolbar != null && keyState.isActive(8) && list != null && list.items.selectedIndex == list.getItemCount() - 1) {
            toolbar.setFocused(true);
            list.setSelectorActive(false);
            return;
        }
        if (keyState.isActive(16) && toolbar != null && toolbar.isFocused() && pendingRequest == null && toolbar.getText().length() > 0) {
            keyState.addReleased(8388608);
            keyState.tick();
            String text = toolbar.getText();
            Layer request = new AddCommentRequest(this, sessionId, targetId, text);
            ((ApiRequest) request).priority = 25;
            request.setListener(new SelectableFilter());
            SessionHandler.getInstance().addRequest(request);
            dataSource.setCallback(new ChatMessage(text, "", sessionId, System.currentTimeMillis() / 1000L));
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
        if (keyState.isActive(2097152)) {
            keyState.addReleased(2097152);
            keyState.tick();
            if (isOwner) {
                Layer request = new RemoveLikeRequest(null, sessionId, targetId);
                ((ApiRequest) request).priority = 25;
                request.setListener(new SelectableFilter());
                SessionHandler.getInstance().addRequest(request);
                dataSource.setToken(sessionId, true);
            } else {
                Layer request = new AddLikeRequest(null, sessionId, targetId);
                ((ApiRequest) request).priority = 25;
                request.setListener(new SelectableFilter());
                SessionHandler.getInstance().addRequest(request);
                dataSource.setToken(sessionId);
            }
            fireChanged(false);
            return;
        }
        if ((toolbar == null || !toolbar.isFocused()) && list != null) {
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
        if (allowPosting && !isOwner) {
            SoftKeyBar.getInstance().setLeftText(Language.getString(125));
        } else if (allowPosting && isOwner) {
            SoftKeyBar.getInstance().setLeftText(Language.getString(139));
        } else {
            SoftKeyBar.getInstance().setLeftText("");
        }
    }

    public final void onFailed(Layer p_request) {
        if (p_request == pendingRequest) {
            pendingRequest = null;
        }
        if (p_request.getWidth() == 1) {
            PageController.getInstance().showSettings();
        }
    }

    public final void onLoaded(Layer p_request) {
        if (p_request == pendingRequest) {
            pendingRequest = null;
        }
        if (p_request.getWidth() == 0 && p_request instanceof CommentsRequest) {
            fetched = true;
            Vector v_vec = ((CommentsRequest) p_request).comments;
            if (reloading && v_vec != null) {
                while (v_vec.size() > dataSource.getRetryCount()) {
                    v_vec.removeElementAt(0);
                }
            } else if (v_vec != null) {
                list.lock();
                int v_i = v_vec.size() - dataSource.getRetryCount() - 1;
                while (v_i >= 0) {
                    ChatMessage v_msg = (ChatMessage) v_vec.elementAt(v_i);
                    if (v_msg.getFrom().equals(dataSource.getLocale())) {
                        list.addItem(new UserItem(owner, v_msg, lastTimestamp, ((CommentsRequest) p_request).userCache, dirty, true));
                    } else {
                        list.addItem(new GroupItem(owner, v_msg, dirty, lastTimestamp, ((CommentsRequest) p_request).userCache, true));
                    }
                    ++loadedCount;
                    --v_i;
                }
                list.unlock();
                list.scrollToLast();
            }
            lastTimestamp = p_request.getTime();
            Hashtable v_hash = ((CommentsRequest) p_request).userCache;
            if (v_vec != null) {
                Hashtable v_friends = dataSource.getExtras();
                if (v_friends == null) {
                    dataSource.setParams(v_hash);
                } else if (v_hash != null) {
                    Enumeration v_enum = v_hash.elements();
                    if (v_enum != null) {
                        while (v_enum.hasMoreElements()) {
                            FacebookUser v_user = (FacebookUser) v_enum.nextElement();
                            if (v_user != null && v_user.getUid() != null && !v_user.getUid().equals("")) {
                                v_friends.put(v_user.getUid(), v_user);
                            }
                        }
                    }
                }
                dataSource.setItems(v_vec);
                updateTitle();
                if (reloading) {
                    buildList();
                } else {
                    int v_amount = dataSource.getRetryCount() - loadedCount;
                    if (v_amount - 20 <= 20) {
                        String caption = TextRange.replaceFirst(Language.getString(207), "%d", String.valueOf(dataSource.getRetryCount()));
                        footer.setCaption(caption);
                    }
                    toolbar.setFocused(false);
                    toolbar.setFocused(true);
                }
            }
            initialized = true;
        }
    }

    public final void setDirty(boolean p_dirty) {
        super.setDirty(p_dirty);
        if (!initialized) {
            return;
        }
        if (p_dirty && list == null) {
            buildList();
        }
        if (list != null) {
            for (int v_i = 0; v_i < list.getItemCount(); ++v_i) {
                Item3 v_item = list.getItem(v_i);
                if (v_item instanceof IntCallback) {
                    ((IntCallback) v_item).onChanged(p_dirty ? 0 : 1);
                }
            }
        }
    }

    public final void onEvent(MenuButton button) {
        reloading = true;
        if (!fetched) {
            pendingRequest = new CommentsRequest(this, targetId);
            SessionHandler.getInstance().addRequest(pendingRequest);
            return;
        }
        buildList();
    }

    public final void onRefresh() {
        if (toolbar != null) {
            toolbar.cancelEditing();
        }
    }
}
