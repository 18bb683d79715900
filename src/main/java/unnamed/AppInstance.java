/*
 * Lazily creates one shared AppInstance on the first getInstance call and returns that same
 * instance afterwards.
 */
package unnamed;

public final class AppInstance {
    private static volatile AppInstance instance = null;

    public static AppInstance getInstance() {
        if (instance == null) {
            instance = new AppInstance();
        }

        return instance;
    }

    private AppInstance() {}
}
