/*
 * Keeps every user setting and the saved login and session as entries of one record store, created
 * lazily as a single instance and loaded once. Each setter updates its entry and then calls save,
 * which rewrites all entries and not just the changed one. The update interval is stored as an
 * index into the intervals table. The online flag takes its default from defaultMode when the
 * instance is built, so setDefaultMode affects it only if called before the first getInstance.
 * Several getters and setters are only second names for others.
 */
package unnamed;

/**
 * The user settings and the saved login, kept in the RecordStore "FbSettings".
 */
public final class Settings extends SettingsStore {
    /**
     * Created by the first getInstance and never replaced.
     */
    private static Settings instance = null;

    /** The update intervals in seconds, in the order of the update interval menu */
    private static final int[] intervals = { 300, 900, 1800, 3600, 7200 };

    /**
     * Read here only by getDefaultIntervalIndex.
     */
    private static int defaultInterval = 1800;
    /**
     * Read only by the constructor, to choose the default of the online flag.
     */
    private static int defaultMode = 0;

    private final UserNameSetting userName;
    private final StatusSetting status;
    private final UpdateIntervalSetting updateInterval;
    private final RememberSetting remember;
    private final FirstLaunchSetting firstLaunch;
    private final PasswordSetting password;
    private final RoamingAnswerSetting roamingAccept;
    private final SessionKeySetting sessionKey;
    private final NetworkWarningSetting networkWarningDisabled;
    private final LanguageSetting language;
    private final FlagRecord logoutRequested;
    private final FlagRecord online;
    private final PasswordLengthSetting passwordLength;
    private final SecretSetting secret;
    private final UserIdSetting userId;
    private final TextBoxInputSetting textBoxInput;

    /**
     * Synchronized so that concurrent first calls build and load only one instance; load gives any
     * unreadable or invalid entry its default.
     */
    public static synchronized Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
            instance.load();
        }
        return instance;
    }

    private Settings() {
        // The store name must be set before load or save run, or nothing is persisted. Records are
        // written in record-id order by save, not in the order entries are added.
        storeName = "FbSettings";
        addEntry(userName = new UserNameSetting(this));
        addEntry(status = new StatusSetting(this));
        addEntry(updateInterval = new UpdateIntervalSetting(this));
        addEntry(remember = new RememberSetting(this));
        addEntry(firstLaunch = new FirstLaunchSetting(this));
        addEntry(password = new PasswordSetting(this));
        addEntry(roamingAccept = new RoamingAnswerSetting(this));
        addEntry(sessionKey = new SessionKeySetting(this));
        addEntry(networkWarningDisabled = new NetworkWarningSetting(this));
        addEntry(language = new LanguageSetting(this));
        addEntry(logoutRequested = new FlagRecord(this, 14, false));
        // The default is fixed at this point: mode 0 gives online true, any other mode gives
        // false.
        addEntry(online = new FlagRecord(this, 15, defaultMode == 0));
        addEntry(passwordLength = new PasswordLengthSetting(this, 16));
        addEntry(secret = new SecretSetting(this));
        addEntry(userId = new UserIdSetting(this));
        // Has no field or accessor here, but it is still loaded and saved with the rest.
        addEntry(new PercentRange(this));
        addEntry(textBoxInput = new TextBoxInputSetting(this));
    }

    /**
     * Sets the update interval used until the user picks one.
     *
     * @param seconds One of the intervals of the update interval menu.
     */
    public static void setDefaultUpdateInterval(int seconds) {
        // The value is not checked against the intervals; any other value makes
        // getDefaultIntervalIndex return -1.
        defaultInterval = seconds;
    }

    /**
     * Sets the connection mode used until the user picks one: 0 online, 1 offline.
     */
    public static void setDefaultMode(int mode) {
        defaultMode = mode;
    }

    /**
     * @return The index of the default update interval, or -1 if it is not in the menu.
     */
    public static int getDefaultIntervalIndex() {
        // For example, the initial default of 1800 is found at index 2.
        for (int i = 0; i < intervals.length; i++) {
            if (intervals[i] == defaultInterval) {
                return i;
            }
        }
        return -1;
    }

    public static int[] getIntervals() {
        // Returns the array itself, so a caller changing an element changes the table used by
        // getRefreshInterval.
        return intervals;
    }

    // Language code; "  " uses the phone's language

    public final String getLanguage() {
        return language.getValue();
    }

    public final void setLanguage(String code) {
        language.setValue(code);
        // Every setter persists at once by rewriting the whole store.
        save();
    }

    // Update interval

    public final int getUpdateIntervalIndex() {
        return updateInterval.getValue();
    }

    public final void setUpdateIntervalIndex(int index) {
        updateInterval.setValue(index);
        save();
    }

    public final int getRefreshInterval() {
        // The stored index must lie within 0 to 4; for example, index 3 gives 3600 seconds.
        return intervals[getUpdateIntervalIndex()];
    }

    public final int getIdleTimeout() {
        // The idle timeout has no entry of its own and always equals the refresh interval.
        return getRefreshInterval();
    }

    // Online or offline mode; offline stops the polling and hides the notifications

    public final boolean isOnline() {
        return online.getValue();
    }

    public final void setOnline(boolean enabled) {
        online.setValue(enabled);
        save();
    }

    /**
     * This and the next three checks all derive from the single online flag.
     */
    public final boolean isSyncDisabled() {
        return !isOnline();
    }

    public final boolean isNotificationsDisabled() {
        return !isOnline();
    }

    public final boolean isNotificationsMuted() {
        return !isOnline();
    }

    public final boolean isNetworkRestricted() {
        return !isOnline();
    }

    // Text input in the phone's own text box

    public final boolean usesTextBox() {
        return textBoxInput.getValue();
    }

    public final void setUsesTextBox(boolean enabled) {
        textBoxInput.setValue(enabled);
        save();
    }

    // Roaming answer: 0 ask, 1 accepted, 2 declined

    public final int getRoamingAcceptState() {
        return roamingAccept.getValue();
    }

    public final int getPromptState() {
        return getRoamingAcceptState();
    }

    public final void setRoamingAcceptState(int state) {
        roamingAccept.setValue(state);
        save();
    }

    public final void setPromptState(int state) {
        setRoamingAcceptState(state);
    }

    // Saved login

    public final String getUsername() {
        return userName.getValue();
    }

    public final String getLogin() {
        return getUsername();
    }

    public final void setUserName(String name) {
        userName.setValue(name);
        save();
    }

    public final String getPassword() {
        return password.getValue();
    }

    public final void setPassword(String value) {
        password.setValue(value);
        save();
    }

    public final int getPasswordLength() {
        return passwordLength.getValue();
    }

    public final void setPasswordLength(int length) {
        passwordLength.setValue(length);
        save();
    }

    public final void setRemember(boolean value) {
        remember.setValue(value);
        save();
    }

    public final boolean hasSavedPassword() {
        // Requires the remember flag as well, while hasSavedCredentials ignores that flag and
        // checks only that name and password are non-empty.
        return remember.getValue() && getPassword().length() > 0;
    }

    public final boolean hasSavedCredentials() {
        return getUsername().length() > 0 && getPassword().length() > 0;
    }

    // Saved session

    public final String getSessionKey() {
        return sessionKey.getValue();
    }

    public final void setSessionKey(String key) {
        // SessionStore treats a non-empty key as the sign that a session is kept.
        sessionKey.setValue(key);
        save();
    }

    public final String getSecret() {
        return secret.getValue();
    }

    public final void setSecret(String value) {
        secret.setValue(value);
        save();
    }

    public final String getUserId() {
        return userId.getValue();
    }

    public final void setUserId(String uid) {
        userId.setValue(uid);
        save();
    }

    public final boolean isLogoutRequested() {
        return logoutRequested.getValue();
    }

    /**
     * Writes the flag given, whatever the parameter name suggests.
     */
    public final void setLogoutRequested(boolean expired) {
        logoutRequested.setValue(expired);
        save();
    }

    public final void setStatus(int value) {
        status.setValue(value);
        save();
    }

    /**
     * A second name for setStatus.
     */
    public final void setState(int value) {
        setStatus(value);
    }

    // Notices

    public final boolean isFirstLaunch() {
        return firstLaunch.getValue();
    }

    public final void setFirstLaunch(boolean value) {
        firstLaunch.setValue(value);
        save();
    }

    public final void setNetworkWarningDisabled(boolean disabled) {
        networkWarningDisabled.setValue(disabled);
        save();
    }
}
