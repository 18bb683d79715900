package unnamed;

// Internal interface to get status messages
public interface RequestStatusListener
{
	public void onLoaded(Layer source);

	public void onFailed(Layer source);
}
