package unnamed;

public interface ResultHandler extends ResultListener3 {
	public abstract void refresh();

	/**
	* Invoked to handle the result of a request
	*/
	public abstract void handleResult(Request request, PropertyBag callback);
}
