package unnamed;

// Internal interface to get status messages
public interface ResultListener3
{
	public void onLoaded(Layer source);

	public void onFailed(Layer source);
}
