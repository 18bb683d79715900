package unnamed;

public interface ResultHandler extends RequestStatusListener {
	public abstract void onRefreshed();

	/**
	* Invoked to handle the result of a request
	*/
	public abstract void onResponse(Layer request, PropertyBag callback);
}
