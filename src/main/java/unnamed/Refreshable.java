/*
 * Callback interface whose implementors receive onRefresh with no arguments.
 */
package unnamed;

public interface Refreshable {
	void onRefresh();
}
