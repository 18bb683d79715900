/*
 * Callback receiving one boolean state through onChanged.
 */
package unnamed;

public interface ValueChangeListener {
    void onChanged(boolean state);
}
