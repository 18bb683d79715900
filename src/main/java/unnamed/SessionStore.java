package unnamed;

/**
 * Keeps the session (user id, session key and secret) in the settings so that
 * the next run can take it up again.
 */
public class SessionStore {

    public SessionStore() {
    }

    public boolean hasSession() {
        // Only the key decides; user id and secret are not checked.
        String key = Settings.getInstance().getSessionKey();
        return key != null && key.length() > 0;
    }

    /** @return user id, session key and secret, or null if none is kept */
    public String[] load() {
        if (!hasSession()) {
            return null;
        }
        Settings settings = Settings.getInstance();
        // Order matters: resumeSession reads id, key and secret at 0, 1 and 2.
        return new String[] { settings.getUserId(), settings.getSessionKey(), settings.getSecret() };
    }

    public void store(String userId, String sessionKey, String secret) {
        Settings settings = Settings.getInstance();
        settings.setUserId(userId);
        settings.setSecret(secret);
        // The key goes last: each setter saves, and hasSession looks at the key alone, so a kept
        // key means the other two were written first.
        settings.setSessionKey(sessionKey);
    }

    /** Keeps the password and the remember choice of a login; without remember no password is kept. */
    public void storePassword(String password, boolean remember) {
        Settings settings = Settings.getInstance();
        settings.setRemember(remember);
        settings.setPassword(remember ? password : "");
    }

    public void clear() {
        Settings settings = Settings.getInstance();
        // The key is emptied first, so hasSession is false before the secret goes; the user id
        // stays.
        settings.setSessionKey("");
        settings.setSecret("");
    }
}
