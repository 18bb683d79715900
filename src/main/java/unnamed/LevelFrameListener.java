/*
 * Callback that receives a LevelFrame together with an integer result.
 */
package unnamed;

public interface LevelFrameListener
{
	public abstract void onResult(LevelFrame target, int result);
}
