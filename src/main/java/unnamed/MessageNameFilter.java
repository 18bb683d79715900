package unnamed;

/**
 * A filter for broadcasting callbacks ONLY to messages with a specific name.
 * This implements the callback<BR>
 * interface directly - attach as a callback and messages will only be received
 * if they have a name of<BR>
 * the given string.
 */
final class MessageNameFilter implements ActionCallback {

	private String targetName;

	public MessageNameFilter(final String iTargetName) {
		targetName = iTargetName;
	}

	/**
	 * Returns true only for a ThreadMessagesRequest whose name equals the target. Other request
	 * types give false, and a null name throws.
	 */
	public final boolean onResult(final boolean iSuccess, final Request iRequest) {
		boolean aActioned = false;
		if (iRequest instanceof ThreadMessagesRequest) {
			final ThreadMessagesRequest aMessage = (ThreadMessagesRequest) iRequest;
			if ((aMessage.name).equals(targetName)) {
				aActioned = true;
			}
		}
		return aActioned;
	}
}
