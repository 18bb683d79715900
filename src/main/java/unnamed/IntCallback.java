/*
 * Callback that receives an int value when it changes.
 */
package unnamed;

public interface IntCallback {
    void onChanged(int value);
}
