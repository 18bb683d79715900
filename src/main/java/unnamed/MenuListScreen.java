/*
 * Profile menu screen for one user key, held in the title string, with wall, info, photos and
 * contact-number tabs. The constructor builds the tabs at once when the session's friend store
 * knows the key, and marks the screen cached. Otherwise it queues an AreFriendsRequest and builds
 * the tabs when that request completes or fails. Focusing the screen, or making it selectable
 * before a query is pending, queues a FriendInfoQuery; on success it refreshes the title control
 * and follows its selection. loader holds the one outstanding request, onHide cancels it, and
 * callbacks for any other request are ignored.
 */
package unnamed;

import java.util.Vector;

public final class MenuListScreen extends LabeledContainer implements RequestStatusListener {
    public String title;
    private Request loader;
    private boolean pending;
    /**
     * True when the friend store already knew the key, or when the friendship check returned code
     * 0 with flag "1".
     */
    public boolean cached;

    public MenuListScreen(Viewport owner, int min, String title) {
        super(owner, 3, title, 60);
        super.transition = 4;
        this.exitStyle = 1;
        super.transitionTime = 400;
        super.refreshInterval = 1000;
        this.title = title;
        this.loader = null;
        this.pending = false;

        String selfUserId = "";
        // If the session cannot supply an id, the exception is printed and the request is sent
        // with an empty self id.
        try {
            selfUserId = SessionHandler.getInstance().getUserId();
        } catch (ApiException e) {
            e.printStackTrace();
        }


        FriendStore helper;
        if ((helper = SessionHandler.getInstance().getHelper()) != null && helper.get(this.title, true) != null) {
            this.cached = true;
            this.buildMenu(this.title);
        } else {
            this.loader = new AreFriendsRequest(this, this.title, selfUserId);
            SessionHandler.getInstance().addRequest(this.loader);
        }
    }

    public final void buildMenu(String title) {
        final int pageX = this.getMenuX();
        int pageY = this.getMenuY() - 1;
        // Tabs get ids 0 to 3 in this order and share one origin, one pixel above the menu's y.
        this.items.addItem(Language.getString(156), Icons.wallIcon, 0, new WallPage(owner, pageX, pageY, title, false));
        this.items.addItem(Language.getString(152), Icons.infoIcon, 1, new ProfileInfoScreen(owner, title, pageX, pageY));
        this.items.addItem(Language.getString(155), Icons.photosIcon, 2, new AlbumListPage(owner, title, false, pageX, pageY, false));
        this.items.addItem(Language.getString(148), Icons.callIcon, 3, new ContactNumbersPage(owner, title, pageX, pageY));
        this.setLayer(this.getLayer());
    }

    // Builds the tabs again (after a change of language)
    public final void load(String title) {
        // Removes every tab before building again, so the tabs are not duplicated.
        this.items.removeAll(true);
        this.buildMenu(title);
    }

    public final void onStart() {
    }

    public final void onShow() {
        super.onShow();
        // The constructor's transition value 4 is cleared once the screen has been shown.
        super.transition = 0;
    }

    @Override
    public final void setSelectable(boolean b2) {
        super.setSelectable(b2);
        // pending turns true when the first query is queued, and nothing here resets it. After
        // that, becoming selectable queues nothing more, but focusCurrent still can.
        if (b2 && !this.pending) {
            this.cancelTask();
        }
    }

    @Override
    public final void onHide() {
        // Cancels any outstanding request, so its callback cannot arrive after the screen is
        // hidden.
        if (this.loader != null) {
            SessionHandler.getInstance().removeRequest(this.loader);
            this.loader = null;
        }
        super.onHide();
    }

    @Override
    public final void focusCurrent() {
        this.cancelTask();
        super.focusCurrent();
    }

    /**
     * Queues one FriendInfoQuery for the title key, but only when no other request is outstanding.
     */
    private void cancelTask() {
        if (this.loader == null) {
            final Vector vector = new Vector(1);
            vector.addElement(this.title);
            this.loader = new FriendInfoQuery(this, vector);
            SessionHandler.getInstance().addRequest(this.loader);
            this.pending = true;
        }
    }

    /**
     * A failed friendship check still builds the tabs. A failed info query only clears loader.
     */
    public final void onFailed(final Request layer) {
        if (layer == this.loader) {
            this.loader = null;
            if (layer instanceof AreFriendsRequest) {
                this.buildMenu(this.title);
            }
        }
    }

    public final void onLoaded(final Request layer) {
        if (layer == this.loader) {
            this.loader = null;
            if (layer instanceof FriendInfoQuery) {
                final boolean b;
                if (b = (layer.getCode() == 0)) {
                    // If the refresh moves the title control's selection, the offset follows the
                    // new index.
                    final int selectedIndex = super.title.getSelectedIndex();
                    super.title.refresh();
                    final int newIndex;
                    if ((newIndex = super.title.getSelectedIndex()) != selectedIndex) {
                        this.setOffset(newIndex);
                    }
                }
            } else if (layer instanceof AreFriendsRequest) {
                this.cached = (layer.getCode() == 0 && ((AreFriendsRequest)layer).flag.equals("1"));
                this.buildMenu(this.title);
            }
        }
    }

    @Override
    public final void fireChanged(final boolean b) {
        // Switches the exit style to 5 before the superclass handles the change.
        this.exitStyle = 5;
        super.fireChanged(b);
    }

    @Override
    public final void onKey(final KeyState keyState) {
        // While the title control is active it takes every key; otherwise keys go to the
        // container.
        if (super.title != null && super.title.isActive()) {
            super.title.onKey(keyState);
        } else {
            super.onKey(keyState);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (super.title.isActive()) {
            super.title.setSelectable(true);
        }
    }
}
