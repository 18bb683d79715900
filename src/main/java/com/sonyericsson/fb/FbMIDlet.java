/*
 * Starts and runs the Facebook MIDlet. The first call to init stores the singleton and records
 * whether an autostart push connection is waiting. It then applies the settings, loads the stretch
 * templates, builds the page controller and, when standby is enabled, the idle setup, and
 * registers itself as a session lifecycle listener. The session later calls onStateChanged with 0
 * to pause and 1 to resume. The quitting and quitRequested flags let sendToBackground mark one
 * pause as a quit. Roaming questions and answers go to the idle controller when standby was set
 * up, and always to the main page controller.
 */
package com.sonyericsson.fb;

import java.util.Vector;

import javax.microedition.io.PushRegistry;

import unnamed.AppInstance;
import unnamed.AppMidlet;
import unnamed.ConfigLoader;
import unnamed.FacebookRegistry;
import unnamed.FacebookSettings;
import unnamed.FileCache;
import unnamed.IdlePageController;
import unnamed.IdleSetup;
import unnamed.Language;
import unnamed.LifecycleListener;
import unnamed.PageController;
import unnamed.ResourceRegistry;
import unnamed.Screen;
import unnamed.Settings;
import unnamed.SimpleHttpClient;
import unnamed.TraceLog;
import unnamed.UsageReporter;

public class FbMIDlet extends AppMidlet implements LifecycleListener {
    /**
     * Set only by the first init call. getInstance throws until then.
     */
    private static FbMIDlet instance = null;
    private boolean autoStart = false;
    private boolean suspended = false;
    private IdleSetup navigator;
    private boolean quitting = false;
    private boolean quitRequested = false;

    public FbMIDlet() {
    }

    /**
     * Throws a RuntimeException when called before init has run.
     */
    public static FbMIDlet getInstance() {
        if (instance == null) {
            throw new RuntimeException("FbMIDlet instance not created.");
        } else {
            return instance;
        }
    }

    public final void init() {
        // Only the first init call does any work. Later calls do nothing, whichever object they
        // are made on.
        if (instance == null) {
            instance = this;

            super.session.start();

            suspended = false;
            // The autostart check runs before the registration is removed. isAutoStarted later
            // reports the value captured here.
            autoStart = hasAutostartConnection();
            if (autoStart) {
                unregisterAutostart();
            }

            TraceLog.initLog("FACEBOOK_FS_DATA_COUNTERS");
            // The lifetime is multiplied by 1000 in long arithmetic, so 3600 becomes 3600000
            // without int overflow.
            FileCache.getInstance().maxAge = FacebookSettings.getInstance().getDiskcacheLifetime() * 1000L;

            // When the carrier is not allowed, the MIDlet is destroyed and none of the setup below
            // runs.
            if (!SimpleHttpClient.isCarrierAllowed()) {
                notifyDestroyed();
            } else {
                Settings.setDefaultUpdateInterval(FacebookSettings.getInstance().getDefaultUpdateInterval());
                Settings.setDefaultMode(FacebookSettings.getInstance().getDefaultMode());
                if (!FacebookSettings.getInstance().isSettingsShowLanguage()) {
                    // The two-space value is a marker that Language.loadLocale replaces with the
                    // device locale.
                    Settings.getInstance().setLanguage("  ");
                }

                String lang;
                if ((lang = Settings.getInstance().getLanguage()) != null) {
                    Language.initLocale(lang, false);
                }

                (ResourceRegistry.registry = new ConfigLoader()).load("/StretchTemplates.txt");
                Settings.getInstance().setStatus(0);
                super.session.getBuffer().setRepeatTiming(300, 120, 60);
                // The page controller must exist before IdleSetup, which is handed its instance,
                // and before its own init.
                PageController.createInstance(super.session);
                if (FacebookSettings.getInstance().isStandbyEnabled()) {
                    navigator = new IdleSetup(super.display, PageController.getInstance());
                }

                PageController.getInstance().init();
                // The listener vector is created on demand. Adding this object is what routes
                // pause and resume events to onStateChanged.
                if (super.session.lifecycleListeners == null) {
                    super.session.lifecycleListeners = new Vector();
                }
                super.session.lifecycleListeners.addElement(this);

                // The app starts in the background only when processRequests returns false and
                // standby is enabled.
                if (!FacebookRegistry.getInstance().processRequests() && FacebookSettings.getInstance().isStandbyEnabled()) {
                    super.startInBackground = true;
                }

                PageController.getInstance().restorePage();
            }
        }
    }

    protected void startApp() {
        AppInstance.getInstance();
        super.startApp();
        String pageKey;
        // Reapplies the stored language on every start or resume, after the base class has
        // started.
        if ((pageKey = Settings.getInstance().getLanguage()) != null) {
            PageController.getInstance().applyLanguage(pageKey, false);
        }

    }

    public void pauseApp() {
        super.pauseApp();
    }

    /**
     * Setting both flags makes the next pause event keep quitting true and clear only
     * quitRequested. A pause after that, with no new request, clears quitting.
     */
    public final void sendToBackground() {
        quitting = true;
        quitRequested = true;
        super.sendToBackground();
    }

    public final boolean isQuitting() {
        return quitting;
    }

    public final void showBlank() {
        // With standby enabled, init created the navigator, and the idle screen's display is
        // blanked directly.
        if (FacebookSettings.getInstance().isStandbyEnabled()) {
            Screen screen = this.navigator.idleScreen.screen;
            if (screen.display != null) {
                screen.display.setCurrent(null);
            }
        } else {
            super.showBlank();
        }

    }

    public final void cleanup() {
        // Once suspended is true, onStateChanged ignores every later event.
        suspended = true;
        UsageReporter.stop();
        FileCache.getInstance().stop();
    }

    protected final boolean isAutoStarted() {
        return autoStart;
    }

    /**
     * The true argument lists only push connections with input waiting. The method returns true
     * only if one of them starts with autostart. Any exception counts as false.
     */
    private static boolean hasAutostartConnection() {
        try {
            String[] regList;
            boolean has = (regList = PushRegistry.listConnections(true)) != null && regList.length > 0;

            if (has) {
                has = false;

                for(int n = 0; n < regList.length; ++n) {
                    if (regList[n].startsWith("autostart")) {
                        has = true;
                        break;
                    }
                }
            }

            return has;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Type 0 clears the session buffers and pauses. Type 1 paints the current page before
     * startApp. Other types do nothing.
     */
    public final void onStateChanged(int type) {
        if (!suspended) {
            switch(type) {
                case 0:
                    super.session.clearBuffers();
                    if (!quitRequested) {
                        quitting = false;
                    } else {
                        quitRequested = false;
                    }

                    pauseApp();
                    break;
                case 1:
                    PageController.getInstance().onPaint();
                    startApp();
            }
        }

    }

    /**
     * Exceptions are swallowed, for example when no such registration exists.
     */
    public static void unregisterAutostart() {
        try {
            PushRegistry.unregisterConnection("autostart://:");
        } catch (Throwable e) {
        }

    }

    /**
     * The idle controller is asked only when standby created the navigator. The main page
     * controller is always asked.
     */
    public final void askRoaming() {
        if (navigator != null) {
            IdlePageController.getInstance().showRoamingDialog();
        }

        PageController.getInstance().showRoamingDialog();
    }

    public final void answerRoaming(boolean accepted) {
        if (navigator != null) {
            IdlePageController.getInstance().onRoamingAnswer(accepted);
        }

        PageController.getInstance().onRoamingAnswer(accepted);
    }
}
