package unnamed;

/**
 * Implement by objects wishing to be notified of screen changes.
 */
public interface ScreenListener {

	/**
	 * Called when the screen becomes active.
	 */
	void onActivated(boolean iIsFinal);

	/**
	 * Called when the screen is dismissed.
	 */
	void onDismissed();

	/**
	 * Called when an event occurs on the screen.
	 * 
	 * @param iType
	 *            Event type.
	 * @param iLayer
	 *            Request which generated the event.
	 */
	void onEvent(int iType, Request iLayer);
}
