/*
 * Keeps one lazily created instance whose constructor binds each deployment key to its built-in
 * default through an AppProperty or AppFlagSetting object. The getters read those objects on every
 * call. Text settings are returned as read, and numeric ones are parsed by toInt with the same
 * default as the fallback. The settings are fixed at construction, so adding one takes a field, a
 * constructor line with a free index and a getter.
 */
package unnamed;

/**
 * The deployment settings: JAD properties, with the built-in defaults when a property is missing.
 */
public final class FacebookSettings extends BaseView {
    /**
     * Created on the first getInstance call and kept from then on; nothing clears it.
     */
    private static FacebookSettings instance = null;

    /**
     * Every key is kept as text; the numeric getters parse it again on each call, while ports and
     * addresses stay strings.
     */
    private final AppProperty restServerUrl;
    private final AppProperty loginUrl;
    private final AppProperty operatorProxyAddress;
    private final AppProperty operatorProxyPort;
    private final AppProperty serviceAddress;
    private final AppProperty servicePort;
    private final AppProperty upgradeBaseUrl;
    private final AppProperty usageReportUrl;
    private final AppProperty usageReportInterval;
    private final AppProperty termsUrl;
    private final AppProperty diskcacheLifetime;
    private final AppProperty defaultUpdateInterval;
    private final AppProperty defaultMode;
    private final AppProperty friendCacheUpdateInterval;
    private final AppProperty accelerometer;
    private final AppProperty allowedOperators;
    /**
     * Switches read as booleans; the constructor gives the first four a default of true and the
     * rest false.
     */
    private final AppFlagSetting settingsShowLanguage;
    private final AppFlagSetting standbyEnabled;
    private final AppFlagSetting allowNationalRoaming;
    private final AppFlagSetting displayRoamingWarnings;
    private final AppFlagSetting operatorLock;
    private final AppFlagSetting launcher1Enabled;
    private final AppFlagSetting launcher2Enabled;
    private final AppFlagSetting launcher3Enabled;

    /**
     * Synchronized so that two threads calling it first at the same time cannot build two
     * instances with separate property objects.
     */
    public static synchronized FacebookSettings getInstance() {
        if (instance == null) {
            instance = new FacebookSettings();
        }
        return instance;
    }

    /**
     * The second argument numbers the settings 0 to 23 in field order, each one distinct, so a new
     * setting needs an index not used here; the last argument is the value used when the
     * deployment leaves the key out.
     */
    private FacebookSettings() {
        restServerUrl = new AppProperty(this, 0, "Rest-Server-Url", "http://api.facebook.com/restserver.php");
        loginUrl = new AppProperty(this, 1, "Login-Url", "https://api.facebook.com/restserver.php");
        operatorProxyAddress = new AppProperty(this, 2, "Operator-Proxy-Address", "");
        operatorProxyPort = new AppProperty(this, 3, "Operator-Proxy-Port", "");
        serviceAddress = new AppProperty(this, 4, "Service-Address", "");
        servicePort = new AppProperty(this, 5, "Service-Port", "");
        upgradeBaseUrl = new AppProperty(this, 6, "Upgrade-Base-Url", "");
        usageReportUrl = new AppProperty(this, 7, "Usage-Report-Url", "");
        usageReportInterval = new AppProperty(this, 8, "Usage-Report-Interval", "24");
        termsUrl = new AppProperty(this, 9, "Terms-Url", "http://m.facebook.com/terms.php");
        diskcacheLifetime = new AppProperty(this, 10, "Diskcache-Lifetime", "604800");
        defaultUpdateInterval = new AppProperty(this, 11, "Default-Update-Interval", "1800");
        defaultMode = new AppProperty(this, 12, "Default-Mode", "0");
        friendCacheUpdateInterval = new AppProperty(this, 13, "Friend-Cache-Update-Interval", "86400");
        accelerometer = new AppProperty(this, 14, "Accelerometer", "both");
        allowedOperators = new AppProperty(this, 15, "Allowed-Operators", "");
        settingsShowLanguage = new AppFlagSetting(this, 16, "Settings-Show-Language", true);
        standbyEnabled = new AppFlagSetting(this, 17, "Standby-Enabled", true);
        allowNationalRoaming = new AppFlagSetting(this, 18, "Allow-National-Roaming", true);
        displayRoamingWarnings = new AppFlagSetting(this, 19, "Display-Roaming-Warnings", true);
        operatorLock = new AppFlagSetting(this, 20, "Operator-Lock", false);
        launcher1Enabled = new AppFlagSetting(this, 21, "Launcher1-Enabled", false);
        launcher2Enabled = new AppFlagSetting(this, 22, "Launcher2-Enabled", false);
        launcher3Enabled = new AppFlagSetting(this, 23, "Launcher3-Enabled", false);
    }

    /**
     * Trims and parses the text; any exception gives defaultValue, whether a NumberFormatException
     * or a NullPointerException from null text, so " 12 " yields 12 while "twelve" yields the
     * default.
     */
    private static int toInt(AppProperty property, int defaultValue) {
        try {
            return Integer.parseInt(property.getValue().trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** @return The REST server address for every call except the login */
    public final String getRestServerUrl() {
        return restServerUrl.getValue();
    }

    /** @return The REST server address for the login */
    public final String getLoginUrl() {
        return loginUrl.getValue();
    }

    /** @return The operator proxy host, "" for none */
    public final String getOperatorProxyAddress() {
        return operatorProxyAddress.getValue();
    }

    public final String getOperatorProxyPort() {
        // Returned as text, not parsed; without the key it is the empty string, which callers must
        // handle before any number conversion.
        return operatorProxyPort.getValue();
    }

    public final String getServiceAddress() {
        return serviceAddress.getValue();
    }

    public final String getServicePort() {
        return servicePort.getValue();
    }

    public final String getUpgradeBaseUrl() {
        return upgradeBaseUrl.getValue();
    }

    /** @return The usage report address, "" for no reports */
    public final String getUsageReportUrl() {
        return usageReportUrl.getValue();
    }

    /** @return The hours between two usage reports */
    public final int getUsageReportInterval() {
        // With the default of 24 a report is due once a day; text that does not parse, such as
        // "1d", also gives 24.
        return toInt(usageReportInterval, 24);
    }

    public final String getTermsUrl() {
        return termsUrl.getValue();
    }

    /** @return The seconds a file stays in the disk cache */
    public final int getDiskcacheLifetime() {
        // The default 604800 is 7 × 24 × 3600, seven days.
        return toInt(diskcacheLifetime, 604800);
    }

    /** @return The update interval in seconds used until the user picks one */
    public final int getDefaultUpdateInterval() {
        // 1800 seconds is half an hour.
        return toInt(defaultUpdateInterval, 1800);
    }

    /** @return 0 to start online, 1 to start offline */
    public final int getDefaultMode() {
        // Any other integer is returned as it is; only text that does not parse falls back to 0.
        return toInt(defaultMode, 0);
    }

    /** @return The seconds between two updates of the friend list */
    public final int getFriendCacheUpdateInterval() {
        // 86400 seconds is one day.
        return toInt(friendCacheUpdateInterval, 86400);
    }

    /** @return "off", "tilt", "shake" or "both" */
    public final String getAccelerometer() {
        // Returned as read, so text other than the four names reaches the caller unchanged.
        return accelerometer.getValue();
    }

    /** @return The operators allowed when the operator lock is on: mcc[:mnc],mcc[:mnc],... */
    public final String getAllowedOperators() {
        // Returned unparsed; the caller splits on commas and colons, and the empty default lists
        // no operators.
        return allowedOperators.getValue();
    }

    public final boolean isSettingsShowLanguage() {
        return settingsShowLanguage.getValue();
    }

    public final boolean isStandbyEnabled() {
        return standbyEnabled.getValue();
    }

    public final boolean isAllowNationalRoaming() {
        return allowNationalRoaming.getValue();
    }

    public final boolean isDisplayRoamingWarnings() {
        return displayRoamingWarnings.getValue();
    }

    public final boolean isOperatorLocked() {
        // Off unless the deployment sets the key, since its default is false.
        return operatorLock.getValue();
    }

    public final boolean isLauncher1Enabled() {
        // The three launcher switches each default to false and are read separately; none depends
        // on another.
        return launcher1Enabled.getValue();
    }

    public final boolean isLauncher2Enabled() {
        return launcher2Enabled.getValue();
    }

    public final boolean isLauncher3Enabled() {
        return launcher3Enabled.getValue();
    }
}
