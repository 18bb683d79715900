/*
 * Shows one user's profile. updateFrame starts a ContactInfoLoader on the session, and onLoaded
 * keeps its contact data and signals state 0. isReady then builds the list once: a header, action
 * buttons when the profile is not the signed-in user's, and one row for each non-empty field.
 * onEvent handles the buttons, and onDeactivate takes the load off the session and resets
 * firstLoad.
 */
package unnamed;

public final class ProfileInfoScreen
        extends BaseScreen
        implements EventListener, RequestStatusListener {

    private ContactInfoLoader profileLoader = null;
    private ContactProfile profileData = null;
    /**
     * Only the buttons that are shown get set, and a null field never matches a sender.
     */
    private MenuButton pokeButton = null, messageButton = null, addFriendButton = null;
    String userId;
    private String userName;
    /**
     * loadRunning marks a load started and not yet deactivated. firstLoad is true for the first
     * load after creation or deactivation.
     */
    private boolean loadRunning = false, firstLoad = true;

    public ProfileInfoScreen(Viewport viewport, String userId, int x, int y) {
        super(viewport, x, y, false);
        this.userId = userId;
    }

    public final void updateVisibility(boolean visible) {
        if (visible) {
            // The soft key labels are set each time the screen becomes visible.
            SoftKeyBar.getInstance().setLabels(Language.getString(130), "", Language.getString(115));
        }
        super.updateVisibility(visible);
    }

    protected final boolean isReady() {
        // Returns false until data has arrived. profileData is cleared at the end, so the items
        // are added once per load.
        if (profileData == null) {
            return false;
        }
        if (loadRunning) {
            // If the user id can't be read, myId stays empty and the profile is treated as another
            // user's.
            String myId = "";
            try {
                myId += SessionHandler.getInstance().getUserId();
            } catch (ApiException e) {
                e.printStackTrace();
            }
            userName = profileData.format;
            contentList.addItem(new ProfileHeader(viewport, profileData));
            //options for other users
            if (userId.compareTo(myId) != 0) {
                // Poke is offered when the page controller reports its secondary step done;
                // otherwise add friend is offered.
                if (PageController.getInstance().isSecondaryDone()) {
                    pokeButton = new MenuButton(viewport,
                            Language.getString(10), 180, 180, this);
                    pokeButton.setAction(SoftKeyBar.getInstance(), Language.getString(134));
                    pokeButton.setSize(180, 32);
                    contentList.addItem(pokeButton);
                } else {
                    addFriendButton = new MenuButton(viewport,
                            Language.getString(7), 180, 180, this);
                    addFriendButton.setAction(SoftKeyBar.getInstance(), Language.getString(134));
                    addFriendButton.setSize(180, 32);
                    contentList.addItem(addFriendButton);
                }
                messageButton = new MenuButton(viewport,
                        Language.getString(13), 180, 180, this);
                messageButton.setAction(SoftKeyBar.getInstance(), Language.getString(134));
                messageButton.setSize(180, 32);
                contentList.addItem(messageButton);

                TranslucentRect divider = new TranslucentRect(viewport, 15461355,
                        viewport.width, 1);
                // Places the divider 4 below the message button and one layer under it. A button
                // height of 32 gives an offset of 36 << 8 = 9216 from the button's marginY.
                divider.setMargins3D(0, messageButton.marginY + ((messageButton.getHeight() + 4) << 8), messageButton.marginZ - 1);
                addChild(divider);
            }
            //info
            addInfoRow(Language.getString(83), profileData.getParam("email"));
            addInfoRow(Language.getString(87), profileData.getParam("cell"));
            addInfoRow(Language.getString(85), profileData.getParam("phone"));
            addInfoRow(Language.getString(79), profileData.getParam("address"));
            addInfoRow(Language.getString(82), profileData.getParam("city"));
            addInfoRow(Language.getString(92), profileData.getParam("zip"));
            addInfoRow(Language.getString(86), profileData.getParam("seeking"));
            addInfoRow(Language.getString(84), profileData.getParam("sex"));
            addInfoRow(Language.getString(90), profileData.getParam("relationship_status"));
            addInfoRow(Language.getString(89), profileData.getParam("political"));
            addInfoRow(Language.getString(81), profileData.getParam("birthday"));
            addInfoRow(Language.getString(91), profileData.getParam("work"));
            addInfoRow(Language.getString(88), profileData.getParam("affiliation"));
        }
        // The selector is turned off whether or not any items were added.
        contentList.setSelectorEnabled(false);
        profileData = null;
        return true;
    }

    private void addInfoRow(String label, String value) {
        if (value == null || value.equals("")) {
            return;
        }
        InfoRow entry = new InfoRow(viewport, label, value);
        contentList.addItem(entry);
    }

    protected final void updateFrame() {
        loadRunning = true;
        // The loader is given to the scroller and queued on the session. firstLoad then goes
        // false, so later refreshes pass false.
        profileLoader = new ContactInfoLoader(this, userId, firstLoad);
        scroller.target = profileLoader;
        SessionHandler.getInstance().addRequest(profileLoader);
        firstLoad = false;
    }

    protected final void onDeactivate() {
        loadRunning = false;
        if (profileLoader != null) {
            // Takes a pending load off the session. firstLoad is reset so the next activation
            // starts as a first load.
            SessionHandler.getInstance().removeRequest(profileLoader);
            profileLoader = null;
        }
        firstLoad = true;
    }

    public final void onFailed(Request loader) {
        onStateChange(3);
    }

    public final void onLoaded(Request loader) {
        // Only a successful ContactInfoLoader fills profileData, and the data is read from the
        // profileLoader field. Failures choose state 3 for special codes and 2 otherwise.
        boolean loaderSucceeded = (loader.getCode() == 0);
        if (loaderSucceeded) {
            if (!(loader instanceof PokeRequest) && loader instanceof ContactInfoLoader) {
                profileData = profileLoader.contactInfo;
                onStateChange(0);
            }
        } else {
            if (FontWrapper.isSpecialCode(loader.getCode())) {
                onStateChange(3);
            } else {
                onStateChange(2);
            }
        }
        profileLoader = null;
    }

    public final void onEvent(MenuButton sender) {
        if (sender == pokeButton) {
            // The whole name is passed as its own match term, to be highlighted in #515151 within
            // the prompt.
            String name = CanvasUtil.highlightMatches(userName, new String[]{userName}, "#515151");
            String prompt = new StringBuffer().append(Language.getString(10)).append(" ").
                    append(name).append("?").toString();
            // The prompt is the poke label, a space, the name and a question mark.
            PokeDialog m = new PokeDialog(this, viewport, prompt,
                    Language.getString(134), Language.getString(116));
            m.addOption(0, Language.getString(10));
            m.onAppear();
        } else if (sender == messageButton) {
            PageController.getInstance().openTextPage(userId);
        } else if (sender == addFriendButton) {
            String name = CanvasUtil.highlightMatches(userName, new String[]{userName}, "#515151");
            // The prompt is the name, a line break, the add-friend label and a question mark.
            String prompt = new StringBuffer().append(name).append("\n").append(Language.getString(7)).append("?").toString();
            ToolbarButton m = new ToolbarButton(this, viewport, prompt,
                    Language.getString(134), Language.getString(116));
            m.addOptionSized(0,
                    Language.getString(7), 120);
            m.onAppear();
        }
    }
}
