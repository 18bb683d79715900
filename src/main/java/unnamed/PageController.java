/*
 * Central singleton that decides which screen is shown. It keeps the current AppScreen, a stack of
 * earlier screens and references to the home feed, secondary list, login page and the roaming and
 * upgrade confirm screens. Session and auth callbacks drive the startup path from the auto-login
 * or login screen to the home page, and replay any share or navigation request that arrived before
 * the session was connected. Navigation methods push the current screen and show a new one through
 * setCurrentScreen, and popScreen returns to the last pushed screen or backgrounds or exits the
 * app when the stack is empty. createInstance must run once before getInstance, and init must run
 * once because it creates the soft key bar.
 */
package unnamed;

import com.sonyericsson.fb.FbMIDlet;

import java.util.Vector;

/**
 * One object takes the callbacks of the session handler, screens, menus, pause changes, timers and
 * the accelerometer, so each screen can report back to the controller that showed it.
 */
public final class PageController implements StatusListener, ChangeListener, ScreenListener, ResultCallback, BooleanCallback, MenuListener, PauseListener, SelectionScreenListener, AuthListener, TimedEventListener, AccelerometerListener, EventHandler {

    /**
     * Tracked screens; clearScreenStack sets each of these to null when it disposes the matching
     * stacked screen, so stale references are not reused.
     */
    private FeedPage activePage = null;
    private MenuListScreen secondaryPage = null;
    private ConfirmScreen roamingDialog = null;
    private ConfirmScreen upgradeDialog = null;
    private AppScreen currentScreen = null;
    private LoginScreen loginPage = null;

    /**
     * Roaming consent: 0 when not roaming or not yet answered, 1 when accepted, 2 when declined,
     * as set by enqueueLoad and onRoamingAnswer.
     */
    private int acceptState = 0;
    /**
     * ToggleListener callbacks waiting for the roaming answer; enqueueLoad adds each one at most
     * once and onRoamingAnswer answers and empties the list.
     */
    private Vector pendingRequests = new Vector();

    /**
     * Path and type of a shared file, taken from data[1] and data[2] in onResult; an empty path
     * means no file was shared.
     */
    private String sharedFilePath = "";
    private String sharedFileType = "";
    /**
     * Request (1 photo, 2 video, 3 and 4 home navigation) stored while the session is not
     * connected; onAuthEvent replays it and resets it to 0.
     */
    private int pendingAction = 0;

    /**
     * Set by onChanged(boolean) and consumed on the next resume, when the upgrade confirm screen
     * is shown.
     */
    private boolean upgradeAvailable = false;
    /**
     * True while the upgrade wait screen runs; onResult(int, String[]) ignores all requests
     * meanwhile, and startUpgrade clears it on failure.
     */
    private boolean busy = false;
    private boolean paused = false;
    /**
     * Records that updateDeferred could not fire a sync; onPauseChanged retries when the app
     * resumes.
     */
    private boolean deferred = false;
    /**
     * Set on auth event 4; onSettingsChanged only updates menus and pages once this is true.
     */
    private boolean connected = false;

    private Vector listeners = new Vector();
    /**
     * Page state reported to listeners: 1 login or failure, 2 connecting, 3 home, 4 the selection
     * screen of init; getBackoffDelay treats anything but 3 as not at home.
     */
    private int currentState = 0;
    /**
     * Makes onDismissed show its selection screen once; the logout path in
     * onResult(SelectionScreen) clears it.
     */
    private boolean expiryShown = false;
    private boolean online = true;
    /**
     * Remembers a showLayout request made before the home page exists, so showHomePage can apply
     * it when it creates the page.
     */
    private boolean pendingLayout = false;
    private boolean servicesStarted = false;
    /**
     * checkSession compares user ids once; an id lookup failure leaves this false so a later auth
     * event retries.
     */
    private boolean sessionChecked = false;
    /**
     * Screens to return to, last element on top; guarded by its own lock because pops can come
     * from several callbacks.
     */
    private Vector pageStack = new Vector();
    /**
     * Chooses what popping an empty stack does: 0 stops the loop and sends the app to the
     * background, any other value exits.
     */
    private int softKeyMode = 0;
    /**
     * Latest stream event id and time, guarded by eventLock; an id of -1 means none has arrived,
     * so getEventSnapshot returns null.
     */
    private long lastEventTime = -1L;
    private int lastEventId = -1;
    private Object eventLock = new Object();
    private static volatile PageController instance = null;
    private GameLoop context;
    /**
     * While true, startSession starts a StartupThread; clearStartupPending turns it off.
     */
    private boolean startupPending = true;
    private boolean networkWarningOff = false;

    public static PageController getInstance() {
        // Throws instead of returning null, so callers need createInstance to have run first.
        if (instance == null) {
            throw new RuntimeException("PageController.getInstance(): instance not created.");
        }
        return instance;
    }

    public static PageController createInstance(GameLoop context) {
        // A second call throws, so only one controller ever receives the callbacks registered in
        // the constructor.
        if (instance == null) {
            instance = new PageController(context);
        } else {
            throw new RuntimeException("PageController.createInstance(): instance already created.");
        }
        return instance;
    }

    private PageController(GameLoop context) {
        String imagePort;
        String imageHost;
        this.context = context;
        // Creates the session handler with this as its listener and then registers for its
        // callbacks, so auth events reach onAuthEvent.
        SessionHandler.create(this, new SessionStore());
        SessionHandler.getInstance().addCallback(this);
        imageHost = FacebookSettings.getInstance().getOperatorProxyAddress();
        imagePort = FacebookSettings.getInstance().getOperatorProxyPort();
        // The image cache is shared and built only once, using the operator proxy host and port
        // read just above.
        if (ImageCache.cacheReference == null) {
            ImageCache.cacheReference = new ImageCache(this, imageHost, imagePort);
        }
        ContentRequestHandler registry = FacebookRegistry.getInstance();
        // Removing first keeps a single registry entry for this controller even if it was added
        // before.
        registry.listeners.removeElement(this);
        registry.listeners.addElement(this);
        FbMIDlet.getInstance().addListener(this);
        // If the settings read fails, online keeps its default of true.
        try {
            online = Settings.getInstance().isOnline();
        } catch (Exception localException) {
        }
    }

    public final void addListener(PageStateListener listener) {
        // Removing first keeps each listener in the list once, so it is notified once per state
        // change.
        removeListener(listener);
        synchronized (listeners) {
            listeners.addElement(listener);
        }
    }

    public final void removeListener(PageStateListener listener) {
        synchronized (listeners) {
            listeners.removeElement(listener);
        }
    }

    private void setState(int state) {
        // Listeners are called only on a real change; setting the same state twice notifies
        // nobody.
        if (state != currentState) {
            currentState = state;
            // Notifies while holding the listeners lock, so add or remove calls from other threads
            // wait until every listener has been told.
            synchronized (listeners) {
                for (int i = 0; i < listeners.size(); i++) {
                    ((PageStateListener) listeners.elementAt(i)).onPageStateChanged(state);
                }
            }
        }
    }

    public final int getState() {
        return currentState;
    }

    public final boolean isOnline() {
        return online;
    }

    public final boolean isAnimationEnabled() {
        return true;
    }

    // The notifications page tells how many it shows
    public final void setNotificationCount(int count) {
        // Stores the count as the event id, keeping the last event time, and passes both to the
        // home page with true as the last argument.
        synchronized (eventLock) {
            lastEventId = count;
            if (activePage != null) {
                activePage.updateEvents(count, lastEventTime, true);
            }
        }
    }

    public final void onNetworkWarningDeclined() {
        // Only ever set to true here; the flag stays set for the life of the controller.
        networkWarningOff = true;
    }

    // A connection on which the slow-network warning is not shown
    public final boolean isNetworkWarningDeclined() {
        return networkWarningOff;
    }

    public final void init() {
        // SoftKeyBar.instance must be null here, so calling init twice throws before anything else
        // is built.
        context.enterFullScreen();
        if (SoftKeyBar.instance != null) {
            throw new RuntimeException("SoftKeyLayer.getInstance(): instance already created.");
        }
        SoftKeyBar.instance = new SoftKeyBar(context);
        SoftKeyBar.getInstance().initialize();
        SoftKeyBar.getInstance().layout();
        MainMenu.create(context);
        // When ratMissing is set, no login is started: the state becomes 4, the stack is cleared
        // and softKeyMode 1 makes a later pop on the empty stack exit the app.
        if (PlatformInfo.ratMissing) {
            setState(4);
            clearScreenStack(null);
            synchronized (pageStack) {
                softKeyMode = 1;
            }
            // A blank panel is shown first when nothing is current, so the selection screen has a
            // screen below it to be layered over.
            if (currentScreen == null) {
                setCurrentScreen(new BlankPanel(context), false);
            }
            setCurrentScreen(new SelectionScreen(context, Language.getString(29), this), true);
        } else {
            // Normal path: start the friends cache updater with the configured interval and wait
            // for auth events from the session handler.
            FriendsCacheUpdater.init(this, this, FacebookSettings.getInstance().getFriendCacheUpdateInterval());
            SessionHandler.getInstance().addAuthListener(this);
        }
    }

    public final void restorePage() {
        // Shows the login or auto-login screen only on the normal path; with ratMissing the
        // selection screen from init stays.
        if (!PlatformInfo.ratMissing) {
            showInitialPage();
        }
    }

    public final void onResult(int action, String[] data) {
        // Ignored while an upgrade is running, so nothing replaces the upgrade wait screen.
        if (busy) {
            return;
        }
        // Actions 1 and 2 need a non-null array of exactly three items; data[0] is not read.
        // Example: action 1 with {x, "/a.jpg", "image/jpeg"} stores the path and type and, if
        // connected, shows ExitScreen mode 2.
        if (action == 1 && data.length == 3) {
            FbMIDlet.getInstance().showBlank();
            FbMIDlet.getInstance().showHome();
            context.enterFullScreen();
            sharedFilePath = data[1];
            sharedFileType = data[2];
            if (SessionHandler.getInstance().isConnected()) {
                MainMenu.getInstance().close();
                setCurrentScreen(new ExitScreen(context, 2), false);
                context.resumeAfterDelay();
            } else {
                // Without a session the request is stored and onAuthEvent replays it once event 4
                // arrives.
                pendingAction = 1;
            }
        } else if (action == 2 && data.length == 3) {
            FbMIDlet.getInstance().showBlank();
            FbMIDlet.getInstance().showHome();
            context.enterFullScreen();
            sharedFilePath = data[1];
            sharedFileType = data[2];
            if (SessionHandler.getInstance().isConnected()) {
                MainMenu.getInstance().close();
                setCurrentScreen(new ExitScreen(context, 3), false);
                context.resumeAfterDelay();
            } else {
                pendingAction = 2;
            }
        } else if (action == 3) {
            FbMIDlet.getInstance().showBlank();
            FbMIDlet.getInstance().showHome();
            markDirty();
            if (SessionHandler.getInstance().isConnected()) {
                navigateTo(5, true);
            } else {
                pendingAction = 3;
            }
        } else if (action == 4) {
            FbMIDlet.getInstance().showBlank();
            FbMIDlet.getInstance().showHome();
            if (SessionHandler.getInstance().isConnected()) {
                nextPage(true);
            } else {
                pendingAction = 4;
            }
        } else if (action == 5) {
            FbMIDlet.getInstance().showBlank();
            FbMIDlet.getInstance().showHome();
        }
    }

    public final void login(String username, String pass, boolean showProgress) {
        // Only the password length is saved, next to the user name; the password itself goes only
        // to the session handler.
        Settings.getInstance().setLogoutRequested(false);
        setState(2);
        Settings.getInstance().setUserName(username);
        Settings.getInstance().setPasswordLength(pass.length());
        // Drops the login page reference so applyLanguage no longer relabels it.
        if (loginPage != null) {
            loginPage = null;
        }
        try {
            SessionHandler.getInstance().connect(username, pass, showProgress);
        } catch (ApiException e) {
            showFailure();
        }
    }

    public final void disconnect() {
        // Sets the connecting state and asks the session handler to resume its stored session; a
        // failure is handled like a failed login.
        setState(2);
        try {
            SessionHandler.getInstance().resumeSession();
        } catch (ApiException e) {
            showFailure();
        }
    }

    public final boolean onAuthEvent(int event, int code) {

        // Each case returns true. Event 0 with code 6 and unknown events change nothing.
        switch (event) {
            case 0:
                if (code != 6) {
                    // On event 0 with a pending share or navigation request, the request is
                    // dropped and the app exits instead of showing the login screen.
                    if (pendingAction != 0) {
                        pendingAction = 0;
                        FbMIDlet.getInstance().exit();
                        break;
                    } else {
                        showInitialPage();
                        break;
                    }
                }
                break;
            case 3:
                checkSession();
                // Event 3 shows the home page only when no request is waiting; the request itself
                // is replayed on event 4.
                if (pendingAction != 1 && pendingAction != 2 && pendingAction != 3 && pendingAction != 4) {
                    showHomePage();
                }
                startServices();
                break;
            case 4: {
                checkSession();
                connected = true;
                startServices();
                // Online with no pending 3 or 4 handles uploads, then the existing home page or a
                // new one. Example: pending 3 while online fails the first test and reaches the
                // else chain, which marks the updates panel, shows home and selects item 5.
                if (online && pendingAction != 3 && pendingAction != 4) {
                    if (pendingAction == 1) {
                        pendingAction = 0;
                        showPhotoUpload();
                    } else if (pendingAction == 2) {
                        pendingAction = 0;
                        showVideoUpload();
                    } else if (activePage != null) {
                        activePage.restore();
                    } else {
                        showHomePage();
                    }
                } else if (pendingAction == 1) {
                    pendingAction = 0;
                    showPhotoUpload();
                } else if (pendingAction == 2) {
                    pendingAction = 0;
                    showVideoUpload();
                } else if (pendingAction == 3) {
                    pendingAction = 0;
                    markDirty();
                    showHomePage();
                    navigateTo(5, true);
                } else if (pendingAction == 4) {
                    pendingAction = 0;
                    showHomePage();
                    nextPage(true);
                } else if (activePage != null) {
                    activePage.restore();
                } else {
                    showHomePage();
                }
                // Stops any running file cache worker before starting a new thread on the same
                // cache, so one worker runs after each event 4.
                FileCache cache = FileCache.getInstance();
                if (cache.worker != null) {
                    cache.stop();
                }
                cache.running = true;
                cache.worker = new Thread(cache);
                cache.worker.start();
                break;
            }
            case 6:
                showFailure();
                break;
            case 7:
                // Event 7 records the logout request so showInitialPage later shows the login
                // screen instead of auto-login.
                Settings.getInstance().setLogoutRequested(true);
                break;
            default:
                break;
        }
        return true;
    }

    private void showFailure() {
        // Sets state 1, shows selection screen 46 above the current one, and reshows the idle page
        // menu if that controller exists.
        setState(1);
        showPage(Language.getString(46));
        if (IdlePageController.isCreated()) IdlePageController.getInstance().reshowMenu();
    }

    private void startServices() {
        // Runs once until the logout path resets servicesStarted: queues a stream loader at
        // priority 0x19, creates an ad controller, registers for stream events and fires a sync.
        if (!servicesStarted) {
            servicesStarted = true;
            FqlStreamLoader poll = new FqlStreamLoader(SessionHandler.getInstance());
            poll.priority = 0x19;
            SessionHandler.getInstance().addRequest(poll);
            new AdController();
            SessionHandler.getInstance().addStreamListener(this);
            SyncScheduler.getInstance().fireSync();
        }
    }

    public final void onActivated(boolean deferred) {
    }

    public final void onDismissed() {
        // Shows selection screen 0x5f once; onResult(SelectionScreen) logs out when that screen
        // returns and allows it again.
        if (!expiryShown) {
            expiryShown = true;
            showPage(Language.getString(0x5f));
        }
    }

    public final void onChanged(boolean upgradeAvailable) {
        // Only raises the flag; a false value never clears a pending upgrade offer.
        if (upgradeAvailable) {
            this.upgradeAvailable = true;
        }
    }

    private void checkSession() {
        int matched = 0;
        if (sessionChecked) {
            return;
        }
        String newUserId;
        // If the user id cannot be read, the method returns without setting sessionChecked, so the
        // next event 3 or 4 retries.
        try {
            newUserId = SessionHandler.getInstance().getUserId();
        } catch (ApiException err) {
            return;
        }
        try {
            String savedUserId = Settings.getInstance().getUserId();
            Settings.getInstance().setUserId(newUserId);
            // The new id is saved before comparing. Example: saved "A", new "B" gives 0, and the
            // file cache is cleared so the new user never sees the old user's files; a null id or
            // a settings error also clears it.
            matched = (savedUserId != null && newUserId != null && savedUserId.equals(newUserId)) ? 1 : 0;
        } catch (Exception localException2) {
        }
        if (matched == 0) {
            FileCache.getInstance().clearCache(null);
        }
        sessionChecked = true;
    }

    public final void startPhotoUpload() {
        // Runs on a new InitThread so the caller does not block.
        new InitThread(this).start();
    }

    public final void startVideoUpload() {
        // Runs on a new ReloadThread so the caller does not block.
        new ReloadThread(this).start();
    }

    private synchronized void setCurrentScreen(AppScreen screen, boolean autoSelect) {
        // Showing the screen that is already current does nothing.
        if (screen != this.currentScreen) {
            AppScreen previous = this.currentScreen;
            // With autoSelect and a transition, a new screen is lifted 10 layers above the current
            // one. Example: current layer 20, new layer 25 gives 25 <= 30, so it is set to 30 and
            // draws on top while animating in.
            if (autoSelect && this.currentScreen != null && screen.getLayer() <= this.currentScreen.getLayer() + 10 && screen.transition != 0) {
                screen.setLayer(this.currentScreen.getLayer() + 10);
            }
            screen.resetAnimation();
            if (this.currentScreen != null) {
                this.currentScreen.resetAnimation();
                this.currentScreen.onHide();
            }
            // initialize runs only on the first show, so screens brought back from the stack keep
            // their state.
            if (!screen.isInitialized()) {
                screen.initialize();
            }
            // The old screen animates out only if it is animated and the new one is not instant.
            if (this.currentScreen != null && this.currentScreen.animated && !screen.instant) {
                int savedSelection = this.currentScreen.exitStyle;
                // For an exit style other than 0 or 1, the old screen animates out with style 0 or
                // 1, matching whether the new screen has a transition; the saved style is put back
                // only if animateOut left the temporary value in place.
                if (autoSelect && savedSelection != 0 && savedSelection != 1) {
                    int savedHighlight = ((screen.transition == 0) ? 0 : 1);
                    this.currentScreen.exitStyle = savedHighlight;
                    this.currentScreen.animateOut();
                    if (this.currentScreen.exitStyle == savedHighlight) {
                        this.currentScreen.exitStyle = savedSelection;
                    }
                } else {
                    this.currentScreen.animateOut();
                }
            }
            if (screen.animated) {
                screen.animateIn();
            } else {
                screen.show();
            }
            this.currentScreen = screen;
            // Leaving an unanswered roaming dialog (acceptState 0) opens a fresh one above the new
            // screen, so the question cannot be skipped by navigating away.
            if (previous == roamingDialog && roamingDialog != null) {
                roamingDialog.animateOut();
                roamingDialog = null;
                if (acceptState == 0) {
                    showRoamingDialog();
                }
            }
        }
    }

    public final void onResult(SelectionScreen selected) {
        // The selection screen is popped first, so the logout below starts from the screen
        // underneath it.
        popScreen(false, false);
        // Only the screen opened by onDismissed logs out: session closed and reset, flags cleared
        // so services and that screen can run again, and the login path shown.
        if (selected.title.equals(Language.getString(0x5f))) {
            Settings.getInstance().setLogoutRequested(false);
            SessionHandler.getInstance().closeSession();
            SessionHandler.getInstance().reset();
            expiryShown = false;
            servicesStarted = false;
            showInitialPage();
            if (IdlePageController.isCreated()) IdlePageController.getInstance().showMenu();
            // activePage is cleared after showInitialPage, because clearScreenStack keeps the page
            // passed to it.
            activePage = null;
        }
    }

    public final void onResult(boolean result, ConfirmScreen source) {
        if (source == roamingDialog) {
            // The roaming answer is handed to the MIDlet and the dialog stays current here.
            FbMIDlet.getInstance().answerRoaming(result);
        } else if (source == upgradeDialog) {
            upgradeDialog = null;
            // Pops the upgrade dialog with exit style 0 before acting on the answer.
            popScreen(false, true);
            if (result) {
                // busy blocks onResult(int, String[]) until startUpgrade fails and clears it; the
                // screen under the wait screen is pushed so popScreen can return to it.
                busy = true;
                PageController controller = getInstance();
                controller.pushScreen(controller.currentScreen);
                controller.setCurrentScreen(new UpgradeWaitScreen(controller, controller.context, controller), true);
            }
        }
    }

    public final void refreshScreen() {
        // Also fires a sync even when no screen exists; used on shake as well.
        if (currentScreen != null) {
            currentScreen.repaint();
        }
        SyncScheduler.getInstance().fireSync();
    }

    public final boolean isCurrentScreenReady() {
        if (currentScreen == null) {
            return false;
        }
        return currentScreen.isReady();
    }

    public final AppScreen getCurrentScreen() {
        return currentScreen;
    }

    private void pushScreen(AppScreen screen) {
        // A null screen is skipped, so callers may push currentScreen before any screen exists.
        if (screen == null) {
            return;
        }
        synchronized (pageStack) {
            pageStack.addElement(screen);
        }
    }

    private synchronized void popScreen(boolean rebuild, boolean flag) {
        synchronized (pageStack) {
            // With nothing to return to, the app is sent to the background in mode 0 or exits in
            // any other mode.
            if (pageStack.isEmpty()) {
                switch (softKeyMode) {
                    case 0:
                        context.stop();
                        FbMIDlet.getInstance().sendToBackground();
                        break;
                    default:
                        FbMIDlet.getInstance().exit();
                        break;
                }
                return;
            }
            // The leaving screen is marked closed, and with flag set its exit style is 0.
            if (currentScreen != null) {
                currentScreen.closed = true;
                if (flag) {
                    currentScreen.exitStyle = 0;
                }
            }
            AppScreen popped = (AppScreen) pageStack.lastElement();
            pageStack.removeElementAt(pageStack.size() - 1);
            // Transition 0 and autoSelect false bring the earlier screen back at its own layer,
            // without the upward layer lift.
            popped.transition = 0;
            setCurrentScreen(popped, false);
            if (rebuild) {
                refreshScreen();
            }
        }
    }

    /**
     * Disposes stacked screens from top to bottom, except keep, then empties the stack. Example:
     * stack [home, list], keep home gives list disposed, secondaryPage null and an empty stack;
     * home is removed but not disposed, and the current screen is not touched.
     */
    private void clearScreenStack(AppScreen keep) {
        synchronized (pageStack) {
            int i = pageStack.size() - 1;
            while (true) {
                if (i < 0) {
                    pageStack.removeAllElements();
                    break;
                }
                AppScreen candidate = (AppScreen) pageStack.elementAt(i);
                if (candidate != keep) {
                    candidate.dispose();
                    if (candidate == activePage) {
                        activePage = null;
                    } else if (candidate == secondaryPage) {
                        secondaryPage = null;
                    } else if (candidate == roamingDialog) {
                        roamingDialog = null;
                    } else if (candidate == upgradeDialog) {
                        upgradeDialog = null;
                    }
                }
                i--;
            }
        }
    }

    public final void onChanged(AppScreen screen, boolean refresh) {
        // A closing secondary list is forgotten so openSecondaryPage builds a new one next time.
        if (screen == secondaryPage) {
            screen.closed = true;
            secondaryPage = null;
        }
        popScreen(refresh, false);
    }

    public final void enqueueLoad(ToggleListener callback) {
        // While roaming, a stored answer is applied at once; otherwise the callback waits in
        // pendingRequests and the MIDlet is asked.
        if (RoamingChecker.isRoaming(FacebookSettings.getInstance().isDisplayRoamingWarnings(), FacebookSettings.getInstance().isAllowNationalRoaming())) {
            acceptState = Settings.getInstance().getRoamingAcceptState();
            if (acceptState == 1) {
                callback.onChanged(true);
            } else if (acceptState == 2) {
                callback.onChanged(false);
            } else {
                synchronized (pendingRequests) {
                    if (pendingRequests.indexOf(callback) < 0) {
                        pendingRequests.addElement(callback);
                    }
                }
                FbMIDlet.getInstance().askRoaming();
            }
        } else {
            // Not roaming resets acceptState to 0 and grants the load at once.
            acceptState = 0;
            callback.onChanged(true);
        }
    }

    public final boolean applyLanguage(String pageKey, boolean force) {
        // A failed locale load changes nothing and reports false.
        if (!Language.loadLocale(pageKey, force)) {
            return false;
        }
        // Showing home first clears the stack, so only the home, secondary and login screens below
        // need relabelling.
        if (activePage != null) {
            showHomePage();
        }
        if (activePage != null) {
            FeedPage page = activePage;
            String draftText = "";
            int cursorPos = 0;
            if (page.statusInput != null) {
                TextInput ref;
                // The draft is kept only if it differs from the field's initial text; the cursor
                // is kept either way.
                if ((ref = page.statusInput).text != null && !ref.text.equals(ref.initialText)) {
                    draftText = ref.text;
                }
                cursorPos = page.statusInput.cursor;
            }
            // The selected item id is saved and restored around the rebuild, with the list locked
            // while it is rebuilt.
            int prevHighlight = page.items.getSelectedId();
            page.items.setLocked(true);
            page.rebuild(page.currentFeed, cursorPos, draftText);
            page.items.selectId(prevHighlight, true, false);
            MainMenu.getInstance().close();
        }
        if (secondaryPage != null) {
            int saved;
            MenuListScreen list = secondaryPage;
            saved = list.items.getSelectedId();
            list.items.setLocked(true);
            // The secondary list is reloaded under its current title and its selected id is
            // restored.
            list.load(list.title);
            list.items.selectId(saved, true, false);
        }
        if (loginPage != null) {
            LoginScreen login = loginPage;
            login.menuBar.setText(Language.getString(47));
            login.menuBar.setWidth(login.bounds.width - 80);
            // Widens the text when it wraps past four lines. Example: width 240 gives 160, then
            // 200 if still over four lines, then 220.
            if (login.menuBar.textLayout.getLineCount() > 4) {
                login.menuBar.setWidth(login.bounds.width - 40);
            }
            if (login.menuBar.textLayout.getLineCount() > 4) {
                login.menuBar.setWidth(login.bounds.width - 20);
            }
            ((BaseWidget) login.userField).setSoftKey(SoftKeyBar.getInstance(), Language.getString(120));
            login.userField.setLabel(Language.getString(52), false);
            ((BaseWidget) login.passwordField).setSoftKey(SoftKeyBar.getInstance(), Language.getString(120));
            login.passwordField.setLabel(Language.getString(50), false);
            login.rememberCheckBox.setText(Language.getString(51));
            login.rememberCheckBox.setWidth(login.rememberCheckBox.getWidth());
            login.loginButton.setTitle(Language.getString(48));
            login.loginButton.setSoftKey(SoftKeyBar.getInstance(), Language.getString(134));
            login.bottomBar.setText(Language.getString(49));
            login.bottomBar.setSoftKey(SoftKeyBar.getInstance(), Language.getString(134));
            login.updateStatusText();
            // For states 1 and 2 the old view is animated out and dropped, state is set to -1 and
            // setState is called again with the same value.
            if (login.state == 1) {
                login.state = -1;
                login.connectingView.animateOut();
                login.connectingView = null;
                login.setState(1);
            } else if (login.state == 2) {
                login.state = -1;
                login.retryView.animateOut();
                login.retryView = null;
                login.setState(2);
            }
        }
        return true;
    }

    public final void onSettingsChanged() {
        try {
            // A failed read keeps the previous online value.
            this.online = Settings.getInstance().isOnline();
        } catch (Exception localException) {
        }
        // Before event 4 sets connected, only the stored online flag changes.
        if (this.connected) {
            MainMenu.getInstance().update();
            if (this.online) {
                FriendsCacheUpdater.getInstance().enable();
            } else {
                FriendsCacheUpdater.getInstance().disable();
            }
            if (this.activePage != null) {
                showHomePage();
                FeedPage page = this.activePage;
                boolean onlineNow;
                // When online mode changed, all panels are dropped and the page is rebuilt with an
                // empty draft at cursor 0; going offline also reapplies the offset and calls
                // updateDeferred.
                if ((onlineNow = getInstance().online) != page.onlineMode) {
                    page.onlineMode = onlineNow;
                    page.items.setLocked(true);
                    page.headerPanel = null;
                    page.firstTab = null;
                    page.secondTab = null;
                    page.thirdPanel = null;
                    page.updatesPanel = null;
                    page.statusInput = null;
                    page.rebuild(page.currentFeed, 0, "");
                    if (!onlineNow) {
                        page.setOffset(page.getOffset());
                        getInstance().updateDeferred(false);
                    }
                    page.select(page.selectedIndex);
                }
            }
        }
    }

    private void showInitialPage() {
        // Every stacked screen except the home page is disposed before the login path starts.
        clearScreenStack(activePage);
        AppScreen page;
        // Auto-login needs saved credentials, a stored session, no logout request and
        // LoginScreen.isBlocked() false; anything else sets state 1 and shows the login page.
        if (Settings.getInstance().hasSavedCredentials() && SessionHandler.getInstance().hasStoredSession() && !Settings.getInstance().isLogoutRequested() && !LoginScreen.isBlocked()) {
            page = new AutoLoginScreen(context);
        } else {
            setState(1);
            page = loginPage = new LoginScreen(context);
        }
        setCurrentScreen(page, true);
    }

    public final void showRoamingDialog() {
        // Only one roaming dialog exists at a time; later requests return here.
        if (roamingDialog != null) {
            return;
        }
        MainMenu.getInstance().close();
        pushScreen(currentScreen);
        roamingDialog = new ConfirmScreen(context, Language.getString(93), this);
        setCurrentScreen(roamingDialog, true);
    }

    public final void onRoamingAnswer(boolean accepted) {
        // The answer is stored and persisted before the dialog is forgotten, so setCurrentScreen
        // does not reopen it.
        acceptState = accepted ? 1 : 2;
        roamingDialog = null;
        Settings.getInstance().setRoamingAcceptState(acceptState);
        synchronized (pendingRequests) {
            int size = pendingRequests.size();
            // Each waiting callback gets true only when the answer was accept, then the list is
            // emptied so nothing is answered twice.
            for (int i = 0; i < size; i++) {
                ((ToggleListener) pendingRequests.elementAt(i)).onChanged(acceptState == 1);
            }
            pendingRequests.removeAllElements();
            // A declined answer stops the loop, backgrounds the app and finishes the idle page.
            if (acceptState != 1) {
                context.stop();
                FbMIDlet.getInstance().sendToBackground();
                if (IdlePageController.isCreated()) IdlePageController.getInstance().finish();
            }
        }
        // Pops the dialog back to the screen pushed by showRoamingDialog.
        popScreen(false, false);
    }

    public final int getAcceptState() {
        return acceptState;
    }

    private void showPhotoUpload() {
        PhotoUploadScreen page = new PhotoUploadScreen(context);
        // With no shared file the upload screen starts without a path.
        if (sharedFilePath.length() > 0) {
            page.photoPath = sharedFilePath;
        }
        setCurrentScreen(page, true);
    }

    public final void uploadPhoto(String caption) {
        ProgressScreen composePanel;
        composePanel = new ProgressScreen(this.context);
        // The upload request is queued only when both path and type are present; otherwise an
        // empty progress screen is shown.
        if (this.sharedFilePath.length() > 0 && this.sharedFileType.length() > 0) {
            composePanel.pendingRequest = new PhotoUploadTask(composePanel, composePanel, this.sharedFilePath, this.sharedFileType, "", caption, FacebookSettings.getInstance().getOperatorProxyAddress(), FacebookSettings.getInstance().getOperatorProxyPort());
            SessionHandler.getInstance().addRequest(composePanel.pendingRequest);
        }
        setCurrentScreen(composePanel, true);
    }

    private void showVideoUpload() {
        VideoUploadScreen view = new VideoUploadScreen(context);
        setCurrentScreen(view, true);
        // Unlike the photo screen, the path is set after the screen is shown.
        if (sharedFilePath.length() > 0) {
            view.videoPath = sharedFilePath;
        }
    }

    public final void uploadVideo(String title, String description) {
        ProgressScreen view = new ProgressScreen(context);
        setCurrentScreen(view, true);
        // Video uses the service address and port, while photo uses the operator proxy.
        if (this.sharedFilePath.length() > 0 && this.sharedFileType.length() > 0) {
            view.pendingRequest = new VideoUploadRequest(view, view, this.sharedFilePath, this.sharedFileType, title, description, FacebookSettings
.getInstance().getServiceAddress(), FacebookSettings.getInstance().getServicePort());
            SessionHandler.getInstance().addRequest(view.pendingRequest);
        }
    }

    public final void showHomePage() {
        // The home page is built once and reused; an id lookup failure builds it with an empty
        // user name.
        if (activePage == null) {
            String username = "";
            try {
                username = SessionHandler.getInstance().getUserId();
            } catch (Exception localException1) {
            }
            activePage = new FeedPage(context, username);
            // Applies a showLayout request that arrived before the page existed.
            if (pendingLayout) {
                pendingLayout = false;
                activePage.showLayout();
            }
            activePage.listener = this;
        }
        // Going home disposes every stacked screen, so no back navigation remains and popScreen on
        // the empty stack backgrounds or exits.
        clearScreenStack(activePage);
        SoftKeyBar.getInstance().setLabels(Language.getString(0x82), "", Language.getString(0x73));
        setCurrentScreen(activePage, false);
        setState(3);
    }

    public final void openSecondaryPage(String title, boolean loading) {
        // Returns when the secondary list is current and already has this title.
        if (((secondaryPage == null) ? 0 : (((secondaryPage == currentScreen) ? 1 : 0) == 0 ? 0 : ((secondaryPage.title.equals(title)) ? 1 : 0))) != 0) {
            return;
        }
        if (secondaryPage == null) {
            pushScreen(currentScreen);
        } else {
            // If the old list is stacked, screens are popped until it is current or the stack is
            // empty; the size check keeps popScreen from backgrounding or exiting.
            if (pageStack.contains(secondaryPage)) {
                while (currentScreen != secondaryPage && pageStack.size() > 0) {
                    popScreen(false, true);
                }
            }
            // When the old list is current it is closed and replaced without a transition, and it
            // is not pushed, so back skips it. Example: stack [home, list A], detail current;
            // opening B pops to list A, then list B replaces it.
            if (currentScreen == secondaryPage) {
                secondaryPage.closed = true;
                secondaryPage.exitStyle = 0;
                secondaryPage = null;
                loading = true;
            } else {
                // An old list that is not current is disposed and the current screen is pushed, so
                // back returns to it.
                secondaryPage.dispose();
                secondaryPage = null;
                if (currentScreen != null) {
                    pushScreen(currentScreen);
                }
            }
        }
        secondaryPage = new MenuListScreen(context, 3, title);
        secondaryPage.listener = this;
        // loading drops the transition, so the new list is shown without the layer lift.
        if (loading) {
            secondaryPage.transition = 0;
        }
        setCurrentScreen(secondaryPage, true);
    }

    public final void openItem(PostSource sender) {
        if (sender != null) {
            pushScreen(currentScreen);
            FeedScreen requester;
            (requester = new FeedScreen(context)).listener = this;
            long time = SessionHandler.getInstance().getServerTime();
            requester.dataSource = sender;
            requester.lastTimestamp = time;
            requester.targetId = sender.getPostId();
            requester.allowPosting = sender.canLike();
            requester.isOwner = sender.isLikedByUser();
            requester.setText(Language.getString(23));
            requester.onEvent((MenuButton) null);
            setCurrentScreen(requester, true);
        }
    }

    public final void showSettings() {
        showPage(Language.getString(0x18));
    }

    public final void openForm(Album album, Vector contacts, boolean edit, boolean mustSend) {
        // A null album opens nothing and leaves the stack unchanged.
        if (album != null) {
            pushScreen(currentScreen);
            PhotoPage picker;
            (picker = new PhotoPage(context, 14, album, contacts, SessionHandler.getInstance().getServerTime(), edit, mustSend)).listener = this;
            setCurrentScreen(picker, true);
        }
    }

    public final void openFormAt(Album content, int index) {
        if (content != null) {
            pushScreen(currentScreen);
            PhotoPage page = new PhotoPage(context, 14, content, null, SessionHandler.getInstance().getServerTime(), false, false);
            // Same screen as openForm without contacts or flags, opened at the given index.
            page.setCurrentIndex(index);
            page.listener = this;
            setCurrentScreen(page, true);
        }
    }

    public final void openPair(String messageId, String name) {
        // Both ids must be non-null or nothing is pushed.
        if (messageId != null && name != null) {
            pushScreen(currentScreen);
            PhotoPage composer;
            (composer = new PhotoPage(context, 14, messageId, name, SessionHandler.getInstance().getServerTime())).listener = this;
            setCurrentScreen(composer, true);
        }
    }

    public final void navigateTo(int snapshot, boolean userAction) {
        // Showing home first clears the stack, then the item with the given id is selected.
        showHomePage();
        if (activePage != null) {
            activePage.items.selectId(snapshot, userAction, false);
        }
    }

    public final void previousPage(boolean reverse) {
        showHomePage();
        if (activePage != null) {
            FeedPage eventPage;
            // If the second tab is in use, item 3 is switched back to the first tab, placed one
            // layer under the page, and then selected.
            if ((eventPage = activePage).secondTabShown) {
                eventPage.firstTab.setLayer(eventPage.getLayer() - 1);
                eventPage.items.setSelectAction(3, eventPage.firstTab);
                eventPage.secondTabShown = false;
            }
            eventPage.items.selectId(3, true, false);
        }
    }

    public final void nextPage(boolean reverse) {
        showHomePage();
        if (activePage != null) {
            FeedPage eventPage;
            // Mirror of previousPage: item 3 is switched to the second tab if needed, then
            // selected.
            if (!(eventPage = activePage).secondTabShown) {
                eventPage.secondTab.setLayer(eventPage.getLayer() - 1);
                eventPage.items.setSelectAction(3, eventPage.secondTab);
                eventPage.secondTabShown = true;
            }
            eventPage.items.selectId(3, true, false);
        }
    }

    private void showPage(String key) {
        // Pushes the current screen so popping the selection screen returns to it.
        pushScreen(currentScreen);
        setCurrentScreen(new SelectionScreen(context, key, this), true);
    }

    public final void openDetail(String messageId, String name, Ticker user) {
        if (messageId != null && name != null) {
            pushScreen(currentScreen);
            WallScreen control;
            (control = new WallScreen(context, user)).listener = this;
            long time = SessionHandler.getInstance().getServerTime();
            control.time = time;
            control.messageId = messageId;
            control.name = name;
            control.setTitle(Language.getString(196));
            // The wall screen sends its pending request before it is shown.
            control.send(control.pendingRequest);
            setCurrentScreen(control, true);
        }
    }

    public final void openCard(ThreadSummary post, boolean force) {
        if (post != null) {
            pushScreen(currentScreen);
            InboxThreadScreen selected;
            (selected = new InboxThreadScreen(context, post, SessionHandler.getInstance().getServerTime(), force)).listener = this;
            setCurrentScreen(selected, true);
        }
    }

    public final void openTextPage(String destinationKey) {
        if (destinationKey != null) {
            pushScreen(currentScreen);
            CommentScreen detail;
            (detail = new CommentScreen(context, destinationKey)).listener = this;
            setCurrentScreen(detail, true);
        }
    }

    public final void openNamedPage(String title) {
        pushScreen(currentScreen);
        ProgressScreen dialog;
        dialog = new ProgressScreen(context, title);
        setCurrentScreen(dialog, true);
    }

    public final boolean hasPendingPage() {
        // True only when the home page or the secondary list is current and in transition.
        if ((activePage != currentScreen || !activePage.isInTransition()) && (secondaryPage != currentScreen || !secondaryPage.isInTransition())) {
            return false;
        }
        return true;
    }

    public final void updateDeferred(boolean showExit) {
        // With showExit set, the home page refreshes first.
        if (showExit && activePage != null) {
            activePage.refresh();
        }
        // A sync fires only when not paused, connected and offline; otherwise it is deferred to
        // the next resume.
        if (!paused && connected && !online) {
            deferred = false;
            SyncScheduler.getInstance().fireSync();
        } else {
            deferred = true;
        }
    }

    public final void notifyState(int param) {
        if (activePage != null) {
            activePage.select(param);
        }
    }

    public final void showLayout() {
        // Without a home page the request is remembered for showHomePage.
        if (activePage == null) {
            pendingLayout = true;
        } else {
            pendingLayout = false;
            activePage.showLayout();
        }
    }

    public final void markDirty() {
        FeedPage feedPage;
        // Marks the updates panel for reload only when the home page and that panel exist.
        if (activePage != null && (feedPage = activePage).updatesPanel != null) {
            feedPage.updatesPanel.needsReload = true;
        }
    }

    public final long getBackoffDelay() {
        // Returns milliseconds to wait before background work.
        FriendStore helper = SessionHandler.getInstance().getHelper();
        // No wait while the main loop runs and the helper is loading.
        if (context.isRunning() && helper != null && helper.isLoading()) {
            return 0L;
        }
        if (currentState != 3) {
            return 2500L;
        }
        Context idleContext = null;
        try {
            IdlePageController idler;
            if ((idler = IdlePageController.getInstance()) != null) {
                idleContext = idler.getContext();
            }
        } catch (Exception localException3) {
        }
        // No wait when neither the main loop runs nor the idle page is visible.
        if (!context.isRunning() && (idleContext == null || !idleContext.isVisible())) {
            return 0L;
        }
        if (SessionHandler.getInstance().isQueueBusy()) {
            return 2500L;
        }
        // While frame stats are active, waits out the rest of 2500 ms plus 500. Example: remaining
        // 1000 gives 2500 - 1000 = 1500, so 2000 is returned; 2500 or more gives 0.
        if (context.isRunning() && context.frameStats.isActive()) {
            long remaining;
            if ((remaining = 2500L - context.frameStats.getRemaining()) <= 0L) {
                return 0L;
            }
            return remaining + 500L;
        }
        if (idleContext != null && idleContext.isVisible() && idleContext.frameStats.isActive()) {
            long remaining;
            if ((remaining = 2500L - idleContext.frameStats.getRemaining()) <= 0L) {
                return 0L;
            }
            return remaining + 500L;
        }
        return 2500L;
    }

    public final void reloadHome() {
        setCurrentScreen(new ExitScreen(context, 1), true);
    }

    public final boolean onPauseChanged(boolean paused) {
        this.paused = paused;
        if (!paused) {
            String setting;
            // Shake handling is registered only when the accelerometer setting is shake or both,
            // in any case.
            if ((setting = FacebookSettings.getInstance().getAccelerometer()) != null && (setting.equalsIgnoreCase("shake") || setting.equalsIgnoreCase("both"))) {
                AccelerometerMonitor.getInstance().addListener(this);
            }
            // deferred is cleared before retrying, and updateDeferred sets it again if the sync
            // still cannot run.
            if (deferred) {
                deferred = false;
                updateDeferred(false);
            }
            // An upgrade offer waits for a resume with a screen showing, then the confirm screen
            // is pushed above it.
            if (upgradeAvailable && currentScreen != null) {
                upgradeAvailable = false;
                pushScreen(currentScreen);
                upgradeDialog = new ConfirmScreen(context, Language.getString(0xba), this);
                setCurrentScreen(upgradeDialog, true);
            }
        } else {
            // Pausing removes the accelerometer listener so shakes do nothing in the background.
            AccelerometerMonitor.getInstance().removeListener(this);
        }
        // Returns false in every case.
        return false;
    }

    public final boolean isSecondaryDone() {
        // With no secondary list there is nothing to wait for, so this reports done.
        if (secondaryPage == null) {
            return true;
        }
        return secondaryPage.cached;
    }

    public final void startSession() {
        if (startupPending) {
            new StartupThread(this).start();
        }
    }

    public final String getPendingName() {
        if (secondaryPage != null) {
            return secondaryPage.title;
        }
        return null;
    }

    public final void onAcceleration(int tilt, int movement, boolean shaken) {
        // A shake repaints the current screen and fires a sync.
        if (shaken) {

            refreshScreen();
        }
    }

    public final void onTimeEvent(int streamId, long timestamp) {
        int updated = 0;
        synchronized (eventLock) {
            // Accepts a new stream id, or a newer time for the same id. Example: stored (3, 1000);
            // (3, 900) is ignored and (4, 900) is accepted.
            if (streamId != lastEventId || timestamp > lastEventTime) {
                lastEventId = streamId;
                lastEventTime = timestamp;
                updated = 1;
            }
        }
        // The page is updated outside the lock, with false as the last argument.
        if (updated != 0 && activePage != null) {
            activePage.updateEvents(streamId, timestamp, false);
        }
    }

    public final EventSnapshot getEventSnapshot() {
        synchronized (eventLock) {
            // Null until an event id of 0 or more has been stored.
            if (lastEventId < 0) {
                return null;
            }
            return new EventSnapshot(lastEventId, lastEventTime);
        }
    }

    public final void stepEvent(boolean forward) {
        synchronized (eventLock) {
            // Only ids above 0 step down, so the id never goes below 0 here; the new id is
            // dispatched to the session handler and shown on the home page.
            if (lastEventId > 0) {
                new NotificationsFetcher(null, false, false).reportError();
                lastEventId--;
                SessionHandler.getInstance().dispatchStreamEvent(lastEventId, lastEventTime);
                if (activePage != null) {
                    activePage.updateEvents(lastEventId, lastEventTime, true);
                }
            }
        }
    }


    public final void onEvent(int command, Request request) {
    }

    public final void onPaint() {
        if (currentScreen != null) {
            currentScreen.paint();
        }
    }

    // Accessors used by the background threads started from this controller.
    static void openPhotoUpload(PageController controller) {
        controller.showPhotoUpload();
    }

    static void openVideoUpload(PageController controller) {
        controller.showVideoUpload();
    }

    static void startUpgrade(PageController controller) {
        // Any Throwable from the upgrade clears busy, pops the wait screen with exit style 0 and
        // shows selection screen 185.
        try {
            UpgradeChecker.getInstance().upgrade();
        } catch (Throwable e) {
            controller.busy = false;
            controller.popScreen(false, true);
            controller.showPage(Language.getString(185));
        }
    }

    static GameLoop contextOf(PageController controller) {
        return controller.context;
    }

    static boolean isStartupPending(PageController controller) {
        return controller.startupPending;
    }

    static boolean clearStartupPending(PageController controller) {
        // Always returns false after clearing the flag.
        controller.startupPending = false;
        return false;
    }

    static void startServicesOf(PageController controller) {
        controller.startServices();
    }

    static boolean onlineOf(PageController controller) {
        return controller.online;
    }

    static void scheduleUsageReport(PageController controller) {
        String target = FacebookSettings.getInstance().getUsageReportUrl();
        // The interval setting is in hours and is turned into seconds. Example: 2 gives 7200;
        // zero, negative, or an empty or null address starts nothing.
        int seconds = FacebookSettings.getInstance().getUsageReportInterval() * 3600;
        if (target != null && target.length() > 0 && seconds > 0) {
            UsageReporter.start(target, seconds);
        }
    }
}
