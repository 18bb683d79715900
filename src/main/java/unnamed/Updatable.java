/*
 * Implemented by objects that refresh their state when update is called.
 */
package unnamed;

public interface Updatable
{
	public abstract void update();
}
