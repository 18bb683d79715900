/*
 * Callback interface that is handed a new boolean value through onChanged.
 */
package unnamed;

public interface BooleanCallback {
	public abstract void onChanged(boolean newValue);
}
