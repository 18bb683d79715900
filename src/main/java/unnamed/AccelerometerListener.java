/*
 * Declares one callback taking a width, a height and a changed flag.
 */
package unnamed;

public interface AccelerometerListener
{
	public void onAcceleration(final int width, final int height, final boolean changed);
}
