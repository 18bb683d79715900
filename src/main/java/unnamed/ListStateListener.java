/*
 * Single-method callback that is told whether something became empty.
 */
package unnamed;

public interface ListStateListener {
    void onActionEmptyChanged(boolean empty);
}
