/*
 * Loads the user's friends who recently changed their status or profile, then streams the stored
 * friends to a result handler. execute() runs the whole job: unless the store is already loaded
 * and this is not a full refresh, it sends a two-query request, then a contact-info request, and
 * writes the merged profiles into the shared FriendStore. It then walks a RecentFriendCursor over
 * that store and reports each friend. cancel() and the streaming loop lock the same monitor, so
 * the cursor is never closed while it is being created or released.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class FriendFeedLoader
	extends NotifyingItem
{

	/**
	 * Open only while results are being streamed; read and written under this object's monitor.
	 */
	private FriendCursor loader;
	private String userId;
	/**
	 * Besides forcing a refetch, it is passed inverted as the cached flag of both requests.
	 */
	private boolean fullRefresh;

	public FriendFeedLoader(ResultHandler handler, String userId, boolean fullRefresh)
	{
		this.listener = handler;
		this.userId = userId;
		this.fullRefresh = fullRefresh;
	}

	public final void execute()
	{
		// Every later step runs only while errorCode stays 0, so it must start clean.
		errorCode = 0;
		onRefresh();

		FriendStore helper = SessionHandler.getInstance().getHelper();

		// load cache only at full refresh or if the cache is empty
		if (!fullRefresh && helper.loaded)
		{
			// do nothing
		}
		else
		{
			// query the list of user's friends who have updated their status
			String myUid = "";
			// If the user id can't be read, errorCode becomes 2003 and myUid stays empty, which
			// skips both fetching and streaming; onLoaded still fires.
			try
			{
				myUid = SessionHandler.getInstance().getUserId();
			}
			catch (ApiException e)
			{
				errorCode = 2003;
			}
			if (myUid.length() > 0)
			{
				// Keyed by uid and shared by both requests, so contact info merges into the
				// profiles the first request found.
				Hashtable profiles = new Hashtable();
				StringBuffer ids = queryRecentUpdates(myUid, profiles, !fullRefresh);
				// ids is null when the first request failed or returned an unexpected root, and
				// empty when no friend matched; either way the second request is skipped.
				if (errorCode == 0 && ids != null && ids.length() > 0)
					fetchContactInfo(ids, profiles, !fullRefresh);

				if (errorCode == 0)
				{
					Enumeration enm = profiles.elements();
					while (enm.hasMoreElements())
					{
						FacebookUser user = (FacebookUser) enm.nextElement();
						helper.storeDefault(user, true, true);
					}
				}

				// only mark the store valid if fetch succeeded
				if (errorCode == 0)
					helper.loaded = true;
			}
		}

		// return the friends in the store
		if (errorCode == 0 && listener != null)
		{
			synchronized (this)
			{
				// The cursor reads from the store, not from profiles, so a run that skipped the
				// network still reports the cached friends.
				loader = new RecentFriendCursor(helper, userId);
				FacebookUser user = loader.nextFriend();
				while (user != null)
				{
					((ResultHandler)listener).onResponse(this, user);
					user = loader.nextFriend();
				}

				loader.close();
				loader = null;
			}
		}

		// Fires on success and on error alike, so the handler must check errorCode itself.
		if (listener != null)
			listener.onLoaded(this);
	}

	public final void cancel()
	{
		super.cancel();

		synchronized (this)
		{
			if (loader != null)
				loader.close();
		}
	}

	/**
	 * Sends one multiquery with two subqueries, each limited to 20 rows: friends with a non-empty
	 * status, and friends with a profile update time. Rows are deduplicated by uid, so if friend 5
	 * appears in both, ids reads e.g. "3,5,7" with 5 once. Returns null on failure.
	 */
	private StringBuffer queryRecentUpdates(String userId, Hashtable profiles, boolean cached)
	{
		int maxFetchCount = 20;
		String query = new StringBuffer()
			.append("{\"query1\":\"")
				.append("SELECT last_name,pic_square,status,profile_update_time,name,uid,profile_url ")
				.append("FROM user ")
				.append("WHERE uid IN (SELECT uid1 FROM friend WHERE uid2=").append(userId).append(") ")
				.append("AND strlen(status.message)>0 ")
				.append("ORDER BY status.time DESC LIMIT ").append(maxFetchCount)
			.append("\",")
			.append("\"query2\":\"")
				.append("SELECT last_name,pic_square,status,profile_update_time,name,uid,profile_url ")
				.append("FROM user ")
				.append("WHERE uid IN (SELECT uid1 FROM friend WHERE uid2=").append(userId).append(") ")
				.append("AND profile_update_time>0 ")
				.append("ORDER BY profile_update_time DESC LIMIT ").append(maxFetchCount)
			.append("\"")
		.append("}").toString();
		Hashtable params = new Hashtable();
		params.put("method", "facebook.fql.multiquery");
		params.put("queries", query);

		ApiResponse response = new PackedResource();
		beginStep("recentUpdate");
		// The call's result replaces errorCode, so a failure here stops all later steps.
		errorCode = sendRequest(params, response, cached ? 0 : 1);
		endStep(null);

		if (errorCode == 0 && response.getName().equalsIgnoreCase("fql_multiquery_response"))
		{
			StringBuffer ids = new StringBuffer();
			for (int i = 0; i < response.getChildCount() && errorCode == 0; i++)
			{
				ApiResponse resp = response.getChild(i);
				// Children other than fql_result, or without a loaded result set, are skipped.
				if (resp == null || !resp.getName().equalsIgnoreCase("fql_result"))
					continue;
				
				ApiResponse resultset = resp.findLoadedChild("fql_result_set");
				if (resultset == null)
					continue;

				for (int j = 0; j < resultset.getChildCount() && errorCode == 0; j++)
				{
					// Cancellation is checked before each row; 2004 ends both loops, and execute
					// ignores the partial ids because errorCode is set.
					if (cancelled)
					{
						errorCode = 2004;
						break;
					}

					FacebookUser user = (FacebookUser)
						ResponseFactory.getInstance().parseResponse(1, resultset.getChild(j));
					if (user != null)
					{
						String uid = user.getUid();
						// The first row seen for a uid wins, so query1's copy is kept for a friend
						// that appears in both.
						if (!profiles.containsKey(uid))
						{
							profiles.put(uid, user);
							if (ids.length() > 0)
								ids.append(",");
							ids.append(uid);
						}
					}
				}
			}

			return ids;
		}
		else
			return null;
	}

	/**
	 * Requests contact info for the comma-separated uids and merges each parsed user into the
	 * profile already in profiles, replacing that entry with the merged result.
	 */
	private void fetchContactInfo(StringBuffer ids, Hashtable profiles, boolean cached)
	{
		Hashtable params = new Hashtable();
		params.clear();
		params.put("method", "facebook.users.getContactInfo");
		params.put("uids", ids.toString());
		params.put("friends", "0");

		ApiResponse response = new PackedResource();
		beginStep("contactInfo");
		errorCode = sendRequest(params, response, cached ? 0 : 1);
		endStep(null);
		// With errorCode 0 but an unexpected root name, it returns early, and execute still stores
		// the unmerged profiles.
		if (errorCode != 0 || !response.getName().equalsIgnoreCase("users_getContactInfo_response"))
			return;

		// merge parsed data with existing profile data (from another request)
		for (int i = 0; i < response.getChildCount() && errorCode == 0; i++)
		{
			if (cancelled)
			{
				errorCode = 2004;
				break;
			}

			ApiResponse resp = response.getChild(i);
			FacebookUser user = (FacebookUser)
				ResponseFactory.getInstance().parseResponse(1, resp);
			if (user != null)
			{
				FacebookUser merged = (FacebookUser) ResponseFactory.getInstance().mergeResponses(
					(FacebookUser) profiles.get(user.getUid()), user);
				profiles.put(user.getUid(), merged);
			}
		}
	}
}
