/*
 * Runs one FQL multiquery for the signed-in user and hands the parsed results to the session
 * handler. execute reads the user id and builds four named queries: "ni" for one recent status
 * post, "cu" and "lu" for the people who commented on and liked it, and "liu" for the user's own
 * record. It sends them and walks each fql_result entry: "ni" becomes pageInfo, every other result
 * set fills usersById, and "liu" also sets currentUser. Whatever was gathered, even after an
 * error, is passed to updateSession, and then the listener's onLoaded runs.
 */
package unnamed;

import java.util.Hashtable;

public final class FqlStreamLoader extends ApiRequest {
	/**
	 * Filled only by execute; they stay null or empty when the request is skipped, fails or is
	 * cancelled early.
	 */
	public FacebookUser currentUser = null;
	public FeedPost pageInfo = null;
	public Hashtable usersById = new Hashtable();

	public FqlStreamLoader(RequestStatusListener listener) {
		this.listener = listener;
	}

	public final void execute() {
		String userId = null;

		try {
			// If getUserId throws, errorCode becomes 2003 and userId stays null, so the request is
			// skipped, but the session update and listener call below still run.
			userId = SessionHandler.getInstance().getUserId();
		} catch (ApiException e) {
			errorCode = 2003;
		}

		if (userId != null && userId.length() > 0) {
			StringBuffer query = new StringBuffer();
			// The "ni" query picks at most one post where the user is source, viewer and actor,
			// whose message equals the user's current status and which has no target; the later
			// queries read its rows through #ni.
			query.append("{\"ni\":\"SELECT post_id,source_id,viewer_id,target_id,actor_id,message,comments,likes,attachment,type,created_time FROM stream WHERE source_id=");
			query.append(new StringBuffer().append(userId).append(" AND viewer_id=").append(userId)
					.append(" AND actor_id=").append(userId)
					.append(" AND strlen(message) > 0 AND message IN(SELECT status FROM user WHERE uid=")
					.append(userId).append(") AND NOT target_id LIMIT 1\",").toString());
			query.append(
					"\"cu\":\"SELECT uid,name,pic_square FROM user WHERE uid IN (SELECT comments.comment_list.fromid FROM #ni)\",");
			query.append("\"lu\":\"SELECT uid,name,pic_square FROM user WHERE uid IN (SELECT likes.friends FROM #ni)\",");
			// The "liu" query closes the JSON object that maps each query name to its FQL text.
			query.append(new StringBuffer().append("\"liu\":\"SELECT uid,name,pic_square,last_name FROM user WHERE uid=")
					.append(userId).append("\"}").toString());
			Hashtable params = new Hashtable();
			params.put("method", "facebook.fql.multiquery");
			params.put("queries", query.toString());
			ApiResponse response = new ApiResponse();
			errorCode = sendRequest(params, response, 3);

			// Any other root tag leaves the result fields empty while still reaching the session
			// update below.
			if (errorCode == 0 && response.getTagName().equalsIgnoreCase("fql_multiquery_response")) {
				// The loop stops at the first nonzero errorCode, so entries parsed before a
				// cancellation remain in the fields.
				for (int i = 0; i < response.getChildCount() && errorCode == 0; i++) {
					ApiResponse resultEntry;
					ApiResponse nameNode;
					ApiResponse resultSetNode;
					if ((resultEntry = response.getChild(i)) != null
							&& resultEntry.getTagName().equalsIgnoreCase("fql_result")) {
						if ((nameNode = resultEntry.getChildByName("name")) != null
								&& (resultSetNode = resultEntry.getChildByName("fql_result_set")) != null) {
							// Cancellation is checked once per result entry rather than once per
							// request.
							if (cancelled) {
								errorCode = 2004;
							} else {
								String key;
								if ((key = nameNode.getValue()).equals("ni")) {
									// Only the first row of the "ni" set is used.
									pageInfo = (FeedPost) ResponseFactory.getInstance().parseResponse(2,
											resultSetNode.getChild(0));
								} else {
									for (int j = 0; j < resultSetNode.getChildCount(); j++) {
										FacebookUser user;
										if ((user = (FacebookUser) ResponseFactory.getInstance()
												.parseResponse(1, resultSetNode.getChild(j))) != null) {
											usersById.put(user.getUid(), user);
											if (key.equals("liu")) {
												currentUser = user;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// Errors from updateSession are swallowed so the listener below is still notified.
		try {
			SessionHandler.getInstance().updateSession(currentUser, pageInfo, usersById);
		} catch (Throwable e) {
		}

		if (listener != null) {
			listener.onLoaded(this);
		}
	}
}
