/*
 * Registers with the session handler when built; each refresh flags the feed screen for a fetch
 * and, if it was editing, ends editing and reloads it.
 */
package unnamed;

final class ObserverHook implements Refreshable {

    private final IdleFeedScreen screen;

    public ObserverHook(IdleFeedScreen screen) {
        this.screen = screen;
        SessionHandler.getInstance().addSessionListener(this);
    }

    public final void onRefresh() {
        screen.fetchPending = true;
        if (screen.editing) {
            screen.editing = false;
            screen.requestReload();
        }
    }
}
