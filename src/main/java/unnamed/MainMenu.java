/*
 * A single settings menu: create() makes it once, and getInstance() throws until then. buildMenu()
 * adds options with numeric ids, and createSubScreen() maps a chosen id to a sub-screen or an
 * immediate action. Sub-screens report back through onDialogResult(), which acts only on the
 * logout dialog. update() and reload() rebuild the options, and notifyListeners() calls
 * onSettingsChanged() on every registered MenuListener.
 */
package unnamed;

import com.sonyericsson.fb.FbMIDlet;

import java.util.Vector;

public final class MainMenu extends OptionsDialog
    implements Updatable, ToggleListener
{
    /**
     * Set while the logout dialog made by createSubScreen(5) is open, and cleared when that dialog
     * is declined.
     */
    private LogoutDialog logoutDialog;
    /**
     * MenuListeners, without duplicates. Every access locks the vector.
     */
    private Vector listeners;
    private static volatile MainMenu instance;
    
    public static MainMenu getInstance() {
        if (MainMenu.instance == null) {
            throw new RuntimeException("FbSettings.getInstance(): instance not created.");
        }
        return MainMenu.instance;
    }
    
    public static MainMenu create(final Viewport viewport) {
        if (MainMenu.instance != null) {
            throw new RuntimeException("FbSettings.createInstance(): instance already created.");
        }
        return MainMenu.instance = new MainMenu(viewport);
    }
    
    private MainMenu(final Viewport viewport) {
        super(viewport);
        this.listeners = new Vector();
        this.logoutDialog = null;
        this.buildMenu();
        Language.addListener(this);
    }
    
    private void buildMenu() {
        // Option ids here must match the cases in createSubScreen(). Option 2 appears only when
        // language settings are shown, and option 3 only for locales that are not right-to-left.
        this.addOption(Language.getString(111), 0, false);
        this.addOption(Language.getString(103), 1, true);
        if (FacebookSettings.getInstance().isSettingsShowLanguage()) {
            this.addOption(Language.getString(100), 2, true);
        }
        if (!Language.isLanguageRtl(Language.getLocale())) {
            this.addOption(Language.getString(200), 3, true);
        }
        this.addOption(Language.getString(105), 6, true);
        this.addOption(Language.getString(74), 9, false);
        this.addOption(Language.getString(102), 5, false);
    }
    
    /**
     * Ids 1, 2, 3, 5 and 6 return a sub-screen whose listener is this menu. Ids 0, 4 and 9 act at
     * once and return null, as does any unknown id.
     */
    public final Finishable createSubScreen(final int id) {
        Finishable subScreen = null;
        switch (id) {
            default: {
                subScreen = null;
                break;
            }
            case 0: {
                PageController.getInstance().refreshScreen();
                break;
            }
            case 1: {
                final RefreshIntervalMenu refreshIntervalMenu;
                (refreshIntervalMenu = new RefreshIntervalMenu(super.owner)).setListener(this);
                subScreen = refreshIntervalMenu;
                break;
            }
            case 2: {
                final LanguageChooser languageChooser;
                (languageChooser = new LanguageChooser(super.owner)).setListener(this);
                subScreen = languageChooser;
                break;
            }
            case 3: {
                final TextInputModeMenu textInputModeMenu;
                (textInputModeMenu = new TextInputModeMenu(super.owner)).setListener(this);
                subScreen = textInputModeMenu;
                break;
            }
            case 5: {
                this.logoutDialog = new LogoutDialog(super.owner);
                this.logoutDialog.setListener(this);
                subScreen = this.logoutDialog;
                break;
            }
            case 6: {
                final OnlineModeMenu onlineModeMenu;
                (onlineModeMenu = new OnlineModeMenu(super.owner)).setListener(this);
                subScreen = onlineModeMenu;
                break;
            }
            // Opens the URL from buildAuthUrl() and exits the application if openUrl() returns
            // true. Any error is swallowed, so the menu stays usable.
            case 4: {
                try {
                    final String homeUrl = SessionHandler.getInstance().buildAuthUrl("http://m.facebook.com/home.php?source=semv2");
                    if (((AppMidlet)FbMIDlet.getInstance()).openUrl(homeUrl)) {
                        ((AppMidlet)FbMIDlet.getInstance()).exit();
                    }
                }
                catch (Throwable e) {}
                break;
            }
            // Works like case 4, using the configured terms URL.
            case 9: {
                try {
                    final String termsUrl = FacebookSettings.getInstance().getTermsUrl();
                    if (((AppMidlet)FbMIDlet.getInstance()).openUrl(termsUrl)) {
                        ((AppMidlet)FbMIDlet.getInstance()).exit();
                    }
                }
                catch (Throwable e) {}
                break;
            }
        }
        return subScreen;
    }
    
    /**
     * Confirming clears the saved credentials. The session is then persisted if the dialog is
     * enabled; otherwise the stored state, keys, password and user id are reset. Either way
     * autostart is unregistered and the application exits. Declining releases the dialog and calls
     * onChanged(false).
     */
    public final void onDialogResult(final SettingsDialog dialog, final boolean confirmed) {
        if (dialog == this.logoutDialog) {
            if (confirmed) {
                this.logoutDialog.saveCredentials("", "", "");
                if (this.logoutDialog.enabled) {
                    SessionHandler.getInstance().persistSession();
                }
                else {
                    try {
                        Settings.getInstance().setState(0);
                        Settings.getInstance().setSessionKey("");
                        Settings.getInstance().setSecret("");
                        Settings.getInstance().setPassword("");
                        Settings.getInstance().setUserId("");
                        Settings.getInstance().setRemember(true);
                    }
                    catch (Exception ex) {}
                }
                FbMIDlet.getInstance().unregisterAutostart();
                ((AppMidlet)FbMIDlet.getInstance()).exit();
            }
            else {
                dialog.release();
                this.logoutDialog = null;
                this.onChanged(false);
            }
        }
    }
    
    /**
     * Before showing, option 0's selected flag is set to whether the current screen is ready. If
     * the option is deselected while focused, focus moves to the first enabled option.
     */
    public final void showOver(final Panel panel) {
        final boolean currentScreenReady = PageController.getInstance().isCurrentScreenReady();
        final OptionEntry entry;
        if ((entry = super.findOption(0)) != null) {
            final MenuItem option;
            if ((option = entry.item).isSelected()) {
                if (!currentScreenReady) {
                    option.setSelected(false);
                    if (option.isFocused()) {
                        this.focusFirstEnabled();
                    }
                }
            }
            else if (currentScreenReady) {
                option.setSelected(true);
            }
        }
        super.showOver(panel);
    }
    
    // Whether the menu is open over a page
    public final boolean isReady() {
        return this.isVisible();
    }
    
    /**
     * Gives the same result as isReady().
     */
    public final boolean isRefreshing() {
        return this.isReady();
    }
    
    public final void addListener(final MenuListener listener) {
        synchronized (this.listeners) {
            if (this.listeners.indexOf(listener) < 0) {
                this.listeners.addElement(listener);
            }
        }
    }
    
    public final void removeListener(final MenuListener listener) {
        synchronized (this.listeners) {
            final int index;
            if ((index = this.listeners.indexOf(listener)) >= 0) {
                this.listeners.removeElementAt(index);
            }
        }
    }
    
    public final void notifyListeners() {
        synchronized (this.listeners) {
            // Listeners are called in the order they were added while the vector's lock is held,
            // so add and remove calls from other threads wait until all have run.
            for (int i = 0; i < this.listeners.size(); ++i) {
                ((MenuListener)this.listeners.elementAt(i)).onSettingsChanged();
            }
        }
    }
    
    @Override
    public final void update() {
        // Rebuilds every option so their labels are read again from Language.
        this.clearOptions();
        this.buildMenu();
    }
    
    public final void reload() {
        this.clearOptions();
        this.buildMenu();
    }
}
