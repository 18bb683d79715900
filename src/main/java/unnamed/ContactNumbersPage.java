/*
 * Shows one contact's phone numbers as a page holding a single button that opens a dialog. onShow
 * looks the contact up by id through the session, rebuilds the item list and adds the button only
 * when a home or mobile number is present. onPause, and each later onShow, tear the list down
 * again through releaseList. Pressing the button reaches onEvent, which lists whichever of the two
 * numbers are non-empty. The name and numbers persist in fields between shows, while the list,
 * button and loaded flag last only from one onShow to the next release.
 */
package unnamed;

public final class ContactNumbersPage extends Page implements EventListener {
    private MenuButton infoButton = null;
    private String contactId;
    private String contactName = null;
    private String homePhone = null;
    private String mobilePhone = null;
    private int topOffset;
    private ItemList itemList;
    private boolean loaded = false;

    public ContactNumbersPage(Viewport viewport, String contactId, int top, int height) {
        super(viewport, top, height);
        this.contactId = contactId;
        // Addition binds tighter than the shift, so this is (minY + top + 10) << 8. With minY 0
        // and top 20 it gives 30 << 8 = 7680, which onShow later uses as the list's scroll offset.
        this.topOffset = (((Viewport)this.viewport).minY + top + 10 << 8);
    }

    public final void onShow() {
        // Releasing first keeps a repeated onShow from adding a second list. When findContact
        // returns null, the name and numbers keep their earlier values, which are null on the
        // first show.
        this.releaseList();
        FacebookUser info;
        if((info = findContact(this.contactId)) != null) {
            this.contactName = info.getName(true);
            this.homePhone = info.getPhone();
            this.mobilePhone = info.getCell();
        }

        this.itemList = new ItemList(this.viewport, this.getAvailableWidth());
        this.itemList.autoFocus = false;
        this.addWidget(this.itemList.scrollList);
        // A number counts only when it is non-null and non-empty. With neither number, the list
        // stays empty and no button exists for onEvent to match.
        if(this.homePhone != null && !this.homePhone.equals("") || this.mobilePhone != null && !this.mobilePhone.equals("")) {
            this.infoButton = new MenuButton(this.viewport, Language.getString(148), 180, 180, this);
            this.infoButton.setSize(180, 32);
            this.infoButton.setSoftKey(SoftKeyBar.getLeftKey(), Language.getString(134));
            this.infoButton.pressAction();
            this.itemList.addItem(this.infoButton);
        }

        this.loaded = true;
        this.itemList.scrollList.setScrollOffset(0, this.topOffset);
        // With focus the first item is selected, otherwise the items are only refreshed;
        // onFocusChanged applies the same rule later.
        if(this.focused) {
            this.itemList.setSelectedIndex(0, true);
        } else {
            this.itemList.refreshItems();
        }
    }

    public final void onPause() {
        this.releaseList();
        super.onPause();
    }

    public final void onFocusChanged(boolean focused) {
        super.onFocusChanged(focused);
        if(focused && this.itemList != null) {
            this.itemList.setSelectedIndex(0, true);
        } else if(this.itemList != null) {
            this.itemList.refreshItems();
        }

    }

    public final void onSoundChanged(boolean enabled) {
    }

    /**
     * Returns the session's own profile when the id is the logged-in user's, otherwise the friend
     * store's entry. It returns null when there is no store, no entry, or an ApiException is
     * thrown; the exception is swallowed.
     */
    private static FacebookUser findContact(String id) {
        FacebookUser info = null;

        try {
            if(SessionHandler.getInstance().getUserId().equals(id)) {
                info = SessionHandler.getInstance().getSessionInfo();
            } else {
                FriendStore store;
                if((store = SessionHandler.getInstance().getHelper()) != null) {
                    info = store.get(id, false);
                }
            }
        } catch(ApiException e) {
            ;
        }

        return info;
    }

    public final void onEvent(MenuButton button) {
        if(button == this.infoButton) {
            PhoneNumbersDialog details = new PhoneNumbersDialog(this.viewport, new StringBuffer().append("\u001b<b>").append(this.contactName).append('\u001b').append("</b>").toString(), Language.getString(150), Language.getString(149), Language.getString(115));
            if(homePhone != null && homePhone.compareTo("") != 0) {
                details.addItem(Language.getString(17), homePhone);
            }

            if(mobilePhone != null && mobilePhone.compareTo("") != 0) {
                details.addItem(Language.getString(18), mobilePhone);
            }

            details.setDefaultOption(1);
            details.show();
        }

    }

    /**
     * Forwards keys to the list that onShow built.
     */
    public final boolean handleKey(KeyState keyState) {
        return this.itemList.handleKey(keyState);
    }

    public final boolean isScrollable() {
        return false;
    }

    public final void onDetach() {
    }

    /**
     * Detaches and releases the list and drops the button, so onEvent no longer matches it.
     * isLoaded reports false until the next onShow completes.
     */
    private void releaseList() {
        if(this.itemList != null) {
            this.detach(this.itemList.scrollList, true);
            this.itemList.release();
            this.itemList = null;
        }

        this.infoButton = null;
        this.loaded = false;
    }

    public final boolean isLoaded() {
        return this.loaded;
    }
}
