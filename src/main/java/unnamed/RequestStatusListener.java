package unnamed;

// Internal interface to get status messages
public interface RequestStatusListener
{
	/**
	 * Both methods receive the request that ended, so one listener can track several requests.
	 */
	public void onLoaded(Request source);

	public void onFailed(Request source);
}
