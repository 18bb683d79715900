/*
 * Single-method callback that receives an AppScreen and a force flag.
 */
package unnamed;

public interface ChangeListener {
	public void onChanged(AppScreen e, boolean force);
}
