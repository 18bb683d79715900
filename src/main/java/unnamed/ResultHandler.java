package unnamed;

/**
 * Adds a refresh callback and a response carrying a PropertyBag to RequestStatusListener.
 */
public interface ResultHandler extends RequestStatusListener {
	public abstract void onRefreshed();

	/**
	* Invoked to handle the result of a request
	*/
	public abstract void onResponse(Request request, PropertyBag callback);
}
