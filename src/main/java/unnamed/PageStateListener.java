/*
 * Single-method callback that receives an int mask of page state.
 */
package unnamed;

public interface PageStateListener {
    void onPageStateChanged(int mask);
}
