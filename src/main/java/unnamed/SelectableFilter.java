/*
 * Returns true only for FacebookStreamLoader or StreamRequest instances that are not
 * RegisteredTask, ignoring flag.
 */
package unnamed;

public final class SelectableFilter implements ActionCallback {
    public final boolean onResult(boolean flag, Request item) {
        return ((item instanceof FacebookStreamLoader)
                || (item instanceof StreamRequest))
                && !(item instanceof RegisteredTask);
    }
}
