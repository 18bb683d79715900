package unnamed;

/**
 * Callback that receives a tick value as a long.
 */
public interface TimeListener {
	void onTick(long tick);
}
