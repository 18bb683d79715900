/*
 * A callback that receives the error code and the request it belongs to.
 */
package unnamed;

public interface ResultListener
{
	public abstract void onResult(int errorCode, Request request);
}
