package unnamed;

public interface ResultListener
{
	public abstract void onResult(int errorCode, Layer request);
}
