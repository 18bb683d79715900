/*
 * Shows the login form and runs a small state machine around signing in. buildLayout reads the
 * saved user name and a masked password, builds the header, map, text rows, input fields, check
 * box and button, and picks a starting state. setState then drives the soft-key labels, the gray
 * shade, the busy indicator and the notice overlays. Key presses, the login button's onEvent
 * callback and onTick move the screen between editing (0), the first-launch notice (1), the
 * slow-network warning (2), an unchanged-credentials step (3) and connecting (4). The screen
 * registers with SessionHandler in buildLayout and unregisters in release.
 */
package unnamed;

import com.sonyericsson.fb.FbMIDlet;

/**
 * Receives session callbacks through onAuthEvent and login button presses through onEvent.
 */
public final class LoginScreen extends AppScreen implements AuthListener, EventListener {
    private BackgroundScreen loginBackground;
    private AnimatedSprite loginHeader;
    private AnimatedSprite worldMap;
    public MenuButton loginButton;
    public TextInput userField;
    public TextInput passwordField = null;
    public ToggleItem rememberCheckBox;
    public TextRow menuBar;
    public TextRow bottomBar;
    private LoadingIndicator busyIndicator;
    private GrayShade shade;
    public DataChargeNotice connectingView = null;
    public ListForm retryView = null;
    /**
     * Set once the slow-network warning has been dismissed, so onEvent does not open it a second
     * time.
     */
    private boolean retryShown = false;
    /**
     * Current step: 0 editing, 1 first-launch notice, 2 slow-network warning, 3 credentials
     * unchanged and waiting for a tick, 4 connecting. setState keeps the overlays and labels in
     * step, while buildLayout and handleBack also write it directly.
     */
    public int state;
    private ItemList menuLayout;
    private String username = "";
    private String password = "";
    /**
     * True only until the first buildLayout, so the saved name and masked password are read once
     * and later rebuilds keep what submitLogin stored.
     */
    private boolean needsInit = true;
    /**
     * Stays true while the shown name and password match what was loaded. Nothing in this class
     * sets it back once cleared, so every later submit goes through PageController.login.
     */
    private boolean fieldsUnchanged = true;
    /**
     * Set by onAuthEvent code 4. While set, the exit key in the connecting state no longer cancels
     * the connection.
     */
    private boolean exitRequested = false;
    // The screen area (the controller lays the texts out by its width)
    public Viewport bounds;

    public LoginScreen(Viewport viewport) {
        super(viewport, (byte) 0);
        bounds = viewport;
    }

    public final void buildLayout() {
        int masked;
        // masked is 1 only when a session exists and a password is saved. Otherwise the fields
        // count as changed, so the next submit performs a full login.
        if (!((masked = SessionHandler.getInstance().hasSession() && Settings.getInstance().hasSavedPassword() ? 1 : 0) != 0)) {
            fieldsUnchanged = false;
        }
        if (needsInit) {
            needsInit = false;
            username = Settings.getInstance().getUsername();
            int passwordLength = Settings.getInstance().getPasswordLength();
            if (username == null) {
                username = "";
            }

            // The stored password is never shown; only a mask of its length
            password = "";
            if (masked != 0) {
                // Example: a saved length of 6 with masked set gives "******", which submitLogin
                // later compares with the field text to notice edits.
                for (int i = 0; i < passwordLength; i++) {
                    password = new StringBuffer().append(password).append('*').toString();
                }
            }
        }
        // Clears all three soft-key labels, center included, before the widgets set their own.
        LoginScreen.resetInputs(true);
        initScreen();
        super.transition = 1;
        animated = true;
        loginBackground = new BackgroundScreen(viewport);
        loginHeader = new AnimatedSprite(viewport, CanvasUtil.loadImage("/login_header.png"));
        loginHeader.setAnchor(17);
        loginHeader.setPosition(0, ((Viewport) viewport).minY << 8);
        addChild(loginHeader);
        worldMap = new AnimatedSprite(viewport, CanvasUtil.loadImage("/worldmap.png"));
        worldMap.setAnchor(17);
        // Because + binds tighter than <<, the map's top edge is (minY + header height) << 8,
        // directly below the header in the same shifted units as the header's y.
        worldMap.setPosition(0, ((Viewport) viewport).minY + loginHeader.getNodeHeight() << 8);
        addChild(worldMap);
        menuLayout = new ItemList(viewport, getContainer());
        addChild(menuLayout.root);
        // Narrow the margins until the text fits in at most four lines
        menuBar = new TextRow(viewport, Language.getString(47), Fonts.text, Fonts.text, 40, viewport.width - 80, true);
        if (menuBar.textBox.getLineCount() > 4) {
            menuBar = new TextRow(viewport, Language.getString(47), Fonts.text, Fonts.text, 20, viewport.width - 40, true);
        }
        if (menuBar.textBox.getLineCount() > 4) {
            menuBar = new TextRow(viewport, Language.getString(47), Fonts.text, Fonts.text, 10, viewport.width - 20, true);
        }
        menuBar.setScrollOffset(284576);
        userField = new TextInput(viewport, viewport.width - 68, Language.getString(52), 200, Fonts.text, null);
        if (username.length() > 0) {
            userField.setText(username);
        }
        // The password field is created only once per object, so its content survives rebuilds,
        // while the user field and the other widgets are recreated each time.
        if (passwordField == null) {
            passwordField = new TextInput(viewport, viewport.width - 68, Language.getString(50), 200, Fonts.text, null);
            passwordField.setConstraints(65536);
        }
        if (password.length() > 0) {
            passwordField.setText(password);
        }
        ((BaseWidget) userField).setSoftKeyLabel(SoftKeyBar.getInstance(), Language.getString(120));
        userField.setConstraints(1);
        userField.autoEdit = true;
        ((BaseWidget) passwordField).setSoftKeyLabel(SoftKeyBar.getInstance(), Language.getString(120));
        passwordField.autoEdit = true;
        if (Fonts.showHints()) {
            userField.setHint(Language.getString(52));
            passwordField.setHint(Language.getString(50));
        }

        userField.title = Language.getString(52);
        passwordField.title = Language.getString(50);
        rememberCheckBox = new ToggleItem(viewport, Language.getString(51), viewport.width);
        // Remember-me starts checked on every build.
        rememberCheckBox.setChecked(true);
        loginButton = new MenuButton(viewport, Language.getString(48), 120, 120, this);
        loginButton.setSoftKeyLabel(SoftKeyBar.getInstance(), Language.getString(134));
        bottomBar = new TextRow(viewport, Language.getString(49), Fonts.text, Fonts.text, viewport.width, true);
        bottomBar.setScrollOffset(284576);
        bottomBar.textBox.setColors(284576, 16777215);
        bottomBar.setTextSize(1);
        bottomBar.textBox.setHighlightColors(284576, 16777215, 16777215);
        bottomBar.setSoftKeyLabel(SoftKeyBar.getInstance(), Language.getString(134));
        shade = new GrayShade(viewport);
        shade.setVisible(false);
        addChild(shade);
        busyIndicator = new LoadingIndicator(viewport, getContainer(), false);
        busyIndicator.setVisible(false);
        addChild(busyIndicator);
        // Items are added top to bottom, and the margins set below give each one a larger vertical
        // offset than the one before.
        menuLayout.addItem(menuBar);
        menuLayout.addItem(userField);
        menuLayout.addItem(passwordField);
        menuLayout.addItem(rememberCheckBox);
        menuLayout.addItem(loginButton);
        menuLayout.addItem(bottomBar);
        menuBar.setMargins(0, 0);
        ((LayoutNode) userField).setMargins(0, 14080);
        ((LayoutNode) passwordField).setMargins(0, 22016);
        rememberCheckBox.setMargins(0, 31744);
        loginButton.setMargins(0, 39424);
        bottomBar.setMargins(0, 47872);
        menuLayout.root.setPosition(0, -23808);
        // With untouched saved credentials the button gets focus, and state is written directly
        // instead of through setState, so no overlay opens here. If neither first launch nor a
        // slow network applies, state keeps its previous value.
        if (fieldsUnchanged) {
            menuLayout.setFocus(loginButton);
            if (Settings.getInstance().isFirstLaunch()) {
                state = 1;
            } else if (LoginScreen.isGsmNetwork()) {
                state = 2;
            }
        } else {
            state = 0;
            menuLayout.setFocus(userField);
        }

        exitRequested = false;
        // release removes this listener again.
        SessionHandler.getInstance().addListener(this);
    }

    /**
     * Does nothing when the state is unchanged. Otherwise it refreshes the right soft key, shows
     * the shade in states 1, 2 and 4 and the spinner only in 4, and sets the button's center label
     * (string 134 for editing, 202 for the warning, blank otherwise). It also opens a fresh
     * overlay for states 1 and 2.
     */
    public final void setState(int newState) {
        if (newState != state) {
            state = newState;
            updateStatusText();
            shade.setVisible(newState == 4 || newState == 1 || newState == 2);
            busyIndicator.setVisible(newState == 4);
            if (newState == 0) {
                loginButton.setSoftKeyLabel(SoftKeyBar.getInstance(), Language.getString(134));
            } else if (newState == 2) {
                loginButton.setSoftKeyLabel(SoftKeyBar.getInstance(), Language.getString(202));
            } else {
                loginButton.setSoftKeyLabel(SoftKeyBar.getInstance(), "");
            }

            if (newState == 1) {
                connectingView = new DataChargeNotice(viewport);
                connectingView.init();
                connectingView.show();
            } else if (newState == 2) {
                retryView = new ListForm(viewport);
                retryView.init();
                retryView.show();
            }
        }
    }

    public final void handleBack() {
        loginBackground.activate();
        switch (state) {
            // After the base back handling the notice is rebuilt: forcing state to 0 first lets
            // setState see a change and reopen it.
            case 1  :
                super.handleBack();
                state = 0;
                setState(1);
                break;
            // Same reset as for state 1, so setState reopens the warning overlay.
            case 2  :
                super.handleBack();
                state = 0;
                setState(2);
                break;
            default :
                super.handleBack();
        }
    }

    /**
     * Unhooks from SessionHandler before dropping the widgets. The background is kept for dispose
     * to destroy.
     */
    public final void release() {
        SessionHandler.getInstance().removeListener(this);
        detachAll();
        loginHeader = null;
        worldMap = null;
        loginButton = null;
        rememberCheckBox = null;
        menuBar = null;
        bottomBar = null;
        shade = null;
        busyIndicator = null;
        super.release();
    }

    public final void dispose() {
        loginBackground.destroy();
        loginBackground = null;
    }

    /**
     * clearExtra decides whether the center label is cleared too. updateStatusText passes false so
     * the focused widget's center label stays.
     */
    private static void resetInputs(boolean clearExtra) {
        SoftKeyBar.getInstance().setLeftLabel("");
        SoftKeyBar.getInstance().setRightLabel("");
        if (clearExtra) {
            SoftKeyBar.getInstance().setCenterLabel("");
        }
    }

    public final void updateStatusText() {
        LoginScreen.resetInputs(false);
        // Only the right soft key depends on state: states 0, 1, 2 and 4 each get their own
        // string, and state 3 leaves it blank.
        switch (state) {
            case 0  :
                SoftKeyBar.getInstance().setRightLabel(Language.getString(121));
                break;
            case 1  :
                SoftKeyBar.getInstance().setRightLabel(Language.getString(115));
                break;
            case 2  :
                SoftKeyBar.getInstance().setRightLabel(Language.getString(57));
            case 3  :
            default :
                break;
            case 4  :
                SoftKeyBar.getInstance().setRightLabel(Language.getString(116));
        }
    }

    public final void checkSession() {
        // A connection in progress is abandoned and the form returns to editing when the current
        // screen is not a ConfirmScreen.
        if (state == 4 && !(PageController.getInstance().getCurrentScreen() instanceof ConfirmScreen)) {
            setState(0);
            SessionHandler.getInstance().cancelConnect();
        }

        super.checkSession();
    }

    public final void handleKey(KeyState keyState) {
        // In the editing state the form gets the key first. The switch runs only for other states
        // or for keys the form did not consume.
        if (state != 0 || !menuLayout.handleKey(keyState)) {
            switch (state) {
                case 0  :
                    // In the editing state, key 8388608 that the form did not consume exits the
                    // application.
                    if (keyState.isPressed(8388608)) {
                        ((AppMidlet) FbMIDlet.getInstance()).exit();
                    }
                    break;
                case 1  :
                    boolean dismiss = false;
                    boolean goHome = false;
                    // Proceeding from the first-launch notice is accepted only once the notice
                    // reports failed. It clears the first-launch flag, and a storage error is
                    // ignored so the flow still continues.
                    if ((keyState.isPressed(4194304) || keyState.isPressed(16)) && connectingView != null && connectingView.failed) {
                        dismiss = true;
                        goHome = false;

                        try {
                            Settings.getInstance().setFirstLaunch(false);
                        } catch (Exception e) {}
                    } else if (keyState.isPressed(8388608)) {
                        dismiss = true;
                        goHome = true;
                    }

                    // Example: proceeding on a GSM network moves on to the warning (state 2), and
                    // on WCDMA it submits at once. Key 8388608 returns to editing instead.
                    if (dismiss) {
                        connectingView.close(true);
                        connectingView = null;
                        if (goHome) {
                            setState(0);
                        } else if (LoginScreen.isGsmNetwork()) {
                            setState(2);
                        } else {
                            submitLogin();
                        }
                    }
                    break;
                case 2  :
                    dismiss = false;
                    goHome = false;
                    if (keyState.isPressed(4194304) || keyState.isPressed(16)) {
                        dismiss = true;
                        goHome = false;
                    } else if (keyState.isPressed(8388608)) {
                        dismiss = true;
                        goHome = true;
                    }

                    // Either choice submits the login. Declining with key 8388608 also stores the
                    // warning as disabled and tells PageController, whose isNetworkWarningDeclined
                    // is what isGsmNetwork checks first.
                    if (dismiss) {
                        retryView.close(true);
                        retryView = null;
                        retryShown = true;
                        if (goHome) {
                            try {
                                Settings.getInstance().setNetworkWarningDisabled(true);
                            } catch (Exception e) {}
                            PageController.getInstance().onNetworkWarningDeclined();
                        }

                        submitLogin();
                    }
                    break;
                case 3                        :
                default                       :
                    break;
                case 4                        :
                    // Key 8388608 while connecting cancels the connection unless onAuthEvent has
                    // already set exitRequested. The state itself is not changed here.
                    if (keyState.isPressed(8388608)) {
                        if (!exitRequested) {
                            SessionHandler.getInstance().cancelConnect();
                        }

                        return;
                    }
            }

        }
    }

    // The first-launch notice or the slow-network warning comes before logging in
    public static boolean isBlocked() {
        return Settings.getInstance().isFirstLaunch() || LoginScreen.isGsmNetwork();
    }

    // Unknown or GSM radio access counts as a slow network; WCDMA does not
    public static boolean isGsmNetwork() {
        // A declined warning reported by PageController overrides the radio type.
        if (PageController.getInstance().isNetworkWarningDeclined()) {
            return false;
        } else {
            String property;
            if ((property = System.getProperty("com.sonyericsson.net.rat")) == null) {
                return true;
            } else if (property.equalsIgnoreCase("GSM")) {
                return true;
            } else if (property.equalsIgnoreCase("WCDMA")) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Only code 4 is consumed, and the second argument is ignored.
     */
    public final boolean onAuthEvent(int keyCode, int other) {
        switch (keyCode) {
            case 4  :
                exitRequested = true;
                return true;
            default : {
                return false;
            }
        }
    }

    /**
     * Reacts only to the login button in the editing state. First launch opens the notice, a slow
     * network opens the warning unless it was already dismissed, and otherwise the login is
     * submitted.
     */
    public final void onEvent(MenuButton button) {
        if (button == loginButton && state == 0) {
            if (Settings.getInstance().isFirstLaunch()) {
                setState(1);
            } else if (LoginScreen.isGsmNetwork() && !retryShown) {
                setState(2);
            } else {
                submitLogin();
            }
        }
    }

    /**
     * Any field that differs from its stored value replaces that value and marks the credentials
     * changed. Example: leaving the "******" mask untouched while fieldsUnchanged holds leads to
     * state 3 without a login call, while typing a new password leads to state 4 and a login call
     * with the remember-me choice.
     */
    private void submitLogin() {
        String enteredEmail = userField.getText();
        String enteredPassword = passwordField.getText();
        if (!username.equals(enteredEmail)) {
            username = enteredEmail;
            fieldsUnchanged = false;
        }
        if (!password.equals(enteredPassword)) {
            password = enteredPassword;
            fieldsUnchanged = false;
        }
        if (fieldsUnchanged) {
            setState(3);
        } else {
            setState(4);
            boolean checked = rememberCheckBox.isChecked();
            PageController.getInstance().login(username, password, checked);
        }
    }

    /**
     * State 3 is resolved on the next tick, which switches to connecting and starts a
     * DisconnectThread.
     */
    public final void onTick() {
        super.onTick();
        switch (state) {
            case 3  :
                setState(4);
                new DisconnectThread().start();
                break;
            default :
                break;
        }
    }
}
