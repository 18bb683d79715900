/*
 * Start and stop callbacks for components with a controllable lifecycle.
 */
package unnamed;

public interface Lifecycle {

    // lifecycle control

	public abstract void onStart();
    public abstract void onStop();
}
