/*
 * Declares one callback that receives a toggle listener to enqueue loading.
 */
package unnamed;

public interface EventHandler {
	void enqueueLoad(ToggleListener listener);
}
