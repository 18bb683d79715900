/*
 * Receives a yes or no answer together with a ConfirmScreen.
 */
package unnamed;

public interface ResultCallback {
	public void onResult(boolean yes, ConfirmScreen cs);
}
