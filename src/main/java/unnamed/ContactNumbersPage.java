package unnamed;

public final class ContactNumbersPage extends Page implements EventListener {
    private MenuButton infoButton = null;
    private String itemId;
    private String itemTitle = null;
    private String author = null;
    private String publisher = null;
    private int topOffset;
    private ItemList itemList;
    private boolean loaded = false;

    public ContactNumbersPage(Viewport viewport, String itemId, int top, int height) {
        super(viewport, top, height);
        this.itemId = itemId;
        this.topOffset = (((Viewport)this.viewport).minY + top + 10 << 8);
    }

    public final void onShow() {
        this.releaseList();
        FacebookUser info;
        if((info = findItemInfo(this.itemId)) != null) {
            this.itemTitle = info.getName(true);
            this.author = info.getPhone();
            this.publisher = info.getCell();
        }

        this.itemList = new ItemList(this.viewport, this.getAvailableWidth());
        this.itemList.autoFocus = false;
        this.addWidget(this.itemList.scrollList);
        if(this.author != null && !this.author.equals("") || this.publisher != null && !this.publisher.equals("")) {
            this.infoButton = new MenuButton(this.viewport, Language.getString(148), 180, 180, this);
            this.infoButton.setSize(180, 32);
            this.infoButton.setSoftKey(SoftKeyBar.getLeftKey(), Language.getString(134));
            this.infoButton.pressAction();
            this.itemList.addItem(this.infoButton);
        }

        this.loaded = true;
        this.itemList.scrollList.setScrollOffset(0, this.topOffset);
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

    private static FacebookUser findItemInfo(String id) {
        FacebookUser info = null;

        try {
            if(SessionHandler.getInstance().getUserId().equals(id)) {
                info = SessionHandler.getInstance().getSessionInfo();
            } else {
                FeedStore store;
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
            TextItemList details = new TextItemList(this.viewport, new StringBuffer().append("\u001b<b>").append(this.itemTitle).append('\u001b').append("</b>").toString(), Language.getString(150), Language.getString(149), Language.getString(115));
            String author = this.author;
            String publisher = this.publisher;
            if(author != null && author.compareTo("") != 0) {
                details.addItem(Language.getString(17), author);
            }

            if(publisher != null && publisher.compareTo("") != 0) {
                details.addItem(Language.getString(18), publisher);
            }

            details.setDefaultOption(1);
            details.show();
        }

    }

    public final boolean handleKey(KeyState keyState) {
        return this.itemList.handleKey(keyState);
    }

    public final boolean isScrollable() {
        return false;
    }

    public final void onDetach() {
    }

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
