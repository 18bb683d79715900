package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Gathers messages, pokes, friend requests, group and event invites into one newest-first list, or
 * in countOnly mode just a total capped at 99.
 */
public final class NotificationsFetcher extends ApiRequest
{
	private Vector	notifications = new Vector();
	private int		unreadCount = 0;
	private long	latestTime = 0;
	private boolean	countOnly = false;
	private boolean cacheFirst = false;
	/**
	 * Shared by all instances: until one server response has been accepted in this process, even
	 * cacheFirst fetchers go to the server.
	 */
	private static boolean firstRun = true;

	public NotificationsFetcher(RequestStatusListener listener, boolean countOnly, boolean cacheFirst)
	{
		this.listener = listener;
		this.countOnly = countOnly;
		this.cacheFirst = cacheFirst;
		init();
	}

	@Override
	public final void execute()
	{
		FriendStore helper = SessionHandler.getInstance().getHelper();
		boolean synced = (helper != null && helper.isSynced());

		PackedResource cached = loadCached();

		// if no cached version exists, clear stale cache entries
		if (cached == null)
		{
			// reportError clears every cache entry stored under this class name, not only this
			// request's.
			reportError();
		}
		else
		{
			// A cached copy counts as success; a server request below overwrites errorCode.
			fromCache = true;
			errorCode = 0;
		}

		// if the caller did not mention otherwise, re-sync from server
		ApiResponse fetched = null;
		// The server is skipped only when a cached copy exists, cacheFirst is set and an earlier
		// response has already been accepted.
		if ( cached == null || !cacheFirst || firstRun)
		{
			Hashtable params = new Hashtable();
			params.put("method", "facebook.notifications.get");

			// create response tree in a buffer
			fetched = new PackedResource();

			// make request
			errorCode = sendRequest(params, fetched, 1);
			// A failed or wrongly named response is discarded, so the cached copy, if any, is used
			// instead.
			if ( errorCode == 0 &&
				fetched.getName().equalsIgnoreCase("notifications_get_response") )
			{
				firstRun = false;
			}
			else
				fetched = null;
		}

		// if mismatch found between the cached and one fetched from server, clear the cache
		if (cached != null && fetched != null)
		{
			// A server response that differs from the cached one drops the cached entries for this
			// class.
			if (!cached.equals(fetched))
				reportError();
		}

		// root of all
		ApiResponse rootResponse = (fetched == null ? cached : fetched);

		// reset data
		notifications.removeAllElements();
		// Cleared on every run so repeated execute calls on one fetcher do not accumulate items or
		// counts.
		unreadCount = 0;
		latestTime = 0;

		if (rootResponse != null)
		{
			// get various types of notification children
			ApiResponse messages = rootResponse.findChild("messages");
			ApiResponse pokes = rootResponse.findChild("pokes");
			ApiResponse friendRequests = rootResponse.findChild("friend_requests");
			ApiResponse groupInvites = rootResponse.findChild("group_invites");
			ApiResponse eventInvites = rootResponse.findChild("event_invites");

			// convert messages
			if (messages != null)
			{
				// get attributes
				ApiResponse unread = messages.findChild("unread");
				ApiResponse recent = messages.findChild("most_recent");

				// set messages number
				if (unread != null)
				{
					// All unread messages add only 1 to unreadCount, since the whole messages node
					// becomes one Notification; a non-numeric count is ignored.
					try
					{
						// get count
						int value = Integer.parseInt(unread.getTitle());

						// if at all any, process further
						if (value > 0)
						{
							// if countonly, simply increment count by 1 for all messages
							if (countOnly)
								unreadCount++;
							else
							{
								// convert to object
								Notification item = (Notification)(ResponseFactory.getInstance().
									parseResponse(9, messages));

								// if something was retrieved, add it to vector
								if (item != null)
								{
									insertSorted(item);
									unreadCount++;
								}
							}
						}
					}
					catch (NumberFormatException ex)
					{
					}
				}

				// set latest update time
				if (recent != null)
				{
					if (recent.getTitle().length() > 0)
					{
						try
						{
							// latestTime is the largest most_recent of messages and pokes; empty
							// or non-numeric values leave it unchanged.
							latestTime = Math.max(Long.parseLong(recent.getTitle()), latestTime);
						}
						catch (NumberFormatException ex)
						{
							;
						}
					}
				}
			}

			// Cancellation is checked between sections; returning here leaves partial results,
			// reports 2004 to the listener and skips the stream event.
			if (cancelled)
			{
				errorCode = 2004;
				if (listener != null)
					listener.onLoaded(this); // with error
				return;
			}

			// convert pokes
			if (pokes != null)
			{
				// get attributes
				ApiResponse unread = pokes.findChild("unread");
				ApiResponse recent = pokes.findChild("most_recent");

				// set pokes number
				if (unread != null)
				{
					try
					{
						// In countOnly mode the poke count is added, capped at 99; otherwise each
						// poke is fetched and counted in fetchPokes.
						int value = Integer.parseInt(unread.getTitle());

						// if at all any, process further
						if (value > 0)
						{
							// if countonly, simply add the number of pokes
							if (countOnly)
								unreadCount = Math.min(unreadCount + value, 99);
							else
								fetchPokes();
						}
					}
					catch (NumberFormatException ex)
					{
					}
				}

				// set latest update time
				if (recent != null)
				{
					if (recent.getTitle().length() > 0)
					{
						try
						{
							latestTime = Math.max(Long.parseLong(recent.getTitle()), latestTime);
						}
						catch (NumberFormatException ex)
						{
							;
						}
					}
				}
			}

			if (cancelled)
			{
				errorCode = 2004;
				if (listener != null)
					listener.onLoaded(this); // with error
				return;
			}

			// first record all the objects and then try to resolve them together!
			if (friendRequests != null)
			{
				// countOnly counts every child, while the full path counts only non-empty uid
				// children, so the two modes can give different totals.
				int requestCount = friendRequests.getChildCount();

				// if countonly, simply increment count by 1 for each request
				if (countOnly)
					unreadCount = Math.min(unreadCount + requestCount, 99);
				else
				{
					// create array to hold all uids
					Vector uids = new Vector();

					// retrieve uids and process alongside
					for (int x = 0; x < requestCount && unreadCount < 99; ++x)
					{
						// The loop stops once unreadCount reaches 99, so later requests are
						// neither counted nor listed.
						ApiResponse child = friendRequests.getChild(x);
						if (child != null)
						{
							if (child.getName().equalsIgnoreCase("uid"))
							{
								String uid = child.getTitle();
								if (uid.length() > 0)
								{
									uids.addElement(uid);
									unreadCount++;
								}
							}
						}
					}

					// convert friendly names
					if (uids.size() > 0)
						resolveFriendRequests(uids);
				}
			}

			if (cancelled)
			{
				errorCode = 2004;
				if (listener != null)
					listener.onLoaded(this); // with error
				return;
			}

			// Progress jumps to 90 after the three sections above, then 95 and 100 below.
			setProgress(90);

			// convert group invites
			if (groupInvites != null)
			{
				int groupCount = groupInvites.getChildCount();

				if (groupCount > 0)
				{
					// if countonly, simply increment count by 1 for each invite
					if (countOnly)
						unreadCount = Math.min(unreadCount + groupCount, 99);
					else
					{
						// now convert friendly names
						StringBuffer gids = new StringBuffer();
						// Ids are joined with ", " to form the IN list of one FQL query, e.g. "12,
						// 34".
						for (int x = 0; x < groupCount && unreadCount < 99; ++x)
						{
							ApiResponse child = groupInvites.getChild(x);
							if (child != null)
							{
								if (child.getName().equalsIgnoreCase("gid") ||
									child.getName().equalsIgnoreCase("group_invites_elt"))
								{
									String gid = child.getTitle();
									if (gid.length() > 0)
									{
										if (gids.length() > 0)
											gids.append(", ");
										gids.append(gid);
										unreadCount++;
									}
								}
							}
						}

						// fetch actual groups
						if (gids.length() > 0)
							fetchGroups(gids.toString());
					}
				}
			}

			if (cancelled)
			{
				errorCode = 2004;
				if (listener != null)
					listener.onLoaded(this); // with error
				return;
			}

			// convert event invites
			if (eventInvites != null)
			{
				// Handled like group invites, taking eid or event_invites_elt children.
				int eventCount = eventInvites.getChildCount();

				if (eventCount > 0)
				{
					// if countonly, simply increment count by 1 for each event
					if (countOnly)
						unreadCount = Math.min(unreadCount + eventCount, 99);
					else
					{
						// now convert friendly names
						StringBuffer eids = new StringBuffer();
						for (int x = 0; x < eventCount && unreadCount < 99; ++x)
						{
							ApiResponse child = eventInvites.getChild(x);
							if (child != null)
							{
								if (child.getName().equalsIgnoreCase("eid") ||
									child.getName().equalsIgnoreCase("event_invites_elt"))
								{
									String eid = child.getTitle();
									if (eid.length() > 0)
									{
										if (eids.length() > 0)
											eids.append(", ");
										eids.append(eid);
										unreadCount++;
									}
								}
							}
						}

						// fetch actual events
						if (eids.length() > 0)
							fetchEvents(eids.toString());
					}
				}
			}
		}

		setProgress(95);

		// resolve owner names only when items were collected
		if (!countOnly)
		{
			if (cancelled)
			{
				errorCode = 2004;
				if (listener != null)
					listener.onLoaded(this); // with error
				return;
			}

			// collect all uids together
			StringList uids = new StringList();
			// Owners whose name is still empty are collected so all can be looked up in one batch.
			Enumeration items = notifications.elements();

			while (items.hasMoreElements())
			{
				Notification item = (Notification)items.nextElement();
				if (item != null)
				{
					if (item.owner != null)
					{
						// if name is unresolved, add in to-do list
						if (item.owner.getName(false).length() == 0)
							uids.add(item.owner.getUid());
					}
				}
			}

			// try finding details of all friends
			if (uids.items.size() > 0)
			{
				// create a temporary cache for storing resolved contacts
				Hashtable cache = new Hashtable();

				// lookup contacts
				if (lookupUsers(uids, cache, cacheFirst, synced) == 0)
				{
					// correct all matching uids
					items = notifications.elements();

					// now enumerate after resolving
					while (items.hasMoreElements())
					{
						// Only a zero result from lookupUsers counts as success; owners missing
						// from the temporary cache keep their unresolved object.
						Notification item = (Notification)items.nextElement();
						if (item != null)
						{
							if (item.owner != null)
							{
								// if name is unresolved, attempt resolving again
								if (item.owner.getName(false).length() == 0)
								{
									// ignore if the uid for FacebookUser was not fetched!
									FacebookUser resolved = (FacebookUser)cache.get(item.owner.getUid());
									if (resolved != null)
										item.owner = resolved;
								}
							}
						}
					}
				}
			}
		}

		// done
		setProgress(100);

		// dispatch result event if no errors found
		if (errorCode == 0)
			SessionHandler.getInstance().dispatchStreamEvent(unreadCount, latestTime);

		// The listener is told in every case that reaches here, including when errorCode is
		// nonzero.
		if (listener != null)
			listener.onLoaded(this);
	}

	// fetch pokes
	private void fetchPokes()
	{
		// create request to fetch pokes
		Hashtable params = new Hashtable();
		params.put("method", "facebook.pokes.get");

		// create response handler
		ApiResponse response = new PackedResource();
		setStatus("Pokes");
		// errorCode takes this request's result, replacing the main one, so a failed sub-request
		// suppresses the stream event unless a later one succeeds. The third argument follows
		// cacheFirst here, while the main request always passes 1.
		errorCode = sendRequest(params, response, cacheFirst ? 0 : 1);
		if ( errorCode == 0 &&
			response.getName().equalsIgnoreCase("pokes_get_response") )
		{
			// assume DTD is valid
			for (int x = 0; x < response.getChildCount() && unreadCount < 99; ++x)
			{
				// Pokes stop being added once unreadCount reaches 99.
				ApiResponse child = response.getChild(x);

				if (child != null && child.getName().equalsIgnoreCase("poke"))
				{
					// convert poke (returns null probably)
					Notification item = (Notification)(ResponseFactory.getInstance().
						parseResponse(8, child));

					if (item != null)
					{
						// get author from cache
						FacebookUser details = null;
						FriendStore helper = SessionHandler.getInstance().getHelper();
						if (helper != null)
							details = helper.get(item.getUid(), false);

						// wrap details into an object
						if (details == null)
						{
							// Without a stored friend, an object built from no data and carrying
							// only the uid stands in; execute later retries it if its name is
							// empty.
							details = (FacebookUser)(ResponseFactory.getInstance().
								parseResponse(1, null));
							details.setUid(item.getUid());
						}
						item.owner = details;

						// insert to list
						insertSorted(item);
						unreadCount++;
					}
				}
			}
		}
	}

	// resolves friend requests from list of uids provided
	private void resolveFriendRequests(Vector uids)
	{
		// Each uid becomes one type 10 notification; the caller has already counted them.
		Enumeration elements = uids.elements();

		while (elements.hasMoreElements())
		{
			String uid = (String)elements.nextElement();

			// create dummy notification item
			Notification item = (Notification)(ResponseFactory.getInstance().parseResponse(10, null));
			if (item != null)
			{
				// store the requester's uid
				item.values.put("uid", uid);

				// get the FacebookUser object from cache
				FacebookUser cache = null;
				FriendStore helper = SessionHandler.getInstance().getHelper();
				if (helper != null)
					cache = helper.get(uid, false);

				// create if not found
				if (cache == null)
				{
					cache = (FacebookUser)(ResponseFactory.getInstance().
						parseResponse(1, null));
					cache.setUid(uid);
				}
				item.owner = cache;

				insertSorted(item);
			}
		}
	}

	// fetch groups corresponding to the ids fired
	private void fetchGroups(String gids)
	{
		// create request parameters
		Hashtable params = new Hashtable();
		params.put("method", "facebook.fql.query");
		// gids is placed into the query text unchanged, so it must hold only the comma-separated
		// ids built by execute.
		params.put("query", "SELECT gid,name FROM group WHERE gid IN (" +
			gids + ")"
		);

		// common response
		PackedResource response = new PackedResource();

		// make request
		setStatus("Group");
		errorCode = sendRequest(params, response, cacheFirst ? 0 : 1);
		if (errorCode == 0 &&
			response.getName().equalsIgnoreCase("fql_query_response") )
		{
			// assume DTD is valid
			for (int x = 0; x < response.getChildCount(); ++x)
			{
				ApiResponse child = response.getChild(x);

				if (child != null && child.getName().equalsIgnoreCase("group"))
				{
					// convert group
					Notification item = (Notification)(ResponseFactory.getInstance().
						parseResponse(11, child));
					// Groups and events are neither counted nor capped here; execute counted their
					// ids before the request.
					if (item != null)
					{
						// insert according to time
						insertSorted(item);
					}
				}
			}
		}
	}

	// fetch events corresponding to the ids fired
	private void fetchEvents(String eids)
	{
		// create request parameters
		Hashtable params = new Hashtable();
		params.put("method", "facebook.fql.query");
		params.put("query", "SELECT eid,name," +
			"event_type,start_time,end_time," +
			"creator,location " +
			"FROM event WHERE eid IN (" + eids + ")"
		);

		// common response
		PackedResource response = new PackedResource();

		// make request
		setStatus("Events");
		errorCode = sendRequest(params, response, cacheFirst ? 0 : 1);
		if (errorCode == 0 &&
			response.getName().equalsIgnoreCase("fql_query_response") )
		{
			// assume DTD is valid
			for (int x = 0; x < response.getChildCount(); ++x)
			{
				ApiResponse child = response.getChild(x);

				if (child != null && child.getName().equalsIgnoreCase("event"))
				{
					// convert event
					Notification item = (Notification)(ResponseFactory.getInstance().
						parseResponse(12, child));
					if (item != null)
					{
						// insert according to time
						insertSorted(item);
					}
				}
			}
		}
	}

	// insert item in list sorted, newest first
	private void insertSorted(Notification item)
	{
		// Linear scan: the item goes before the first older entry, so equal timestamps keep
		// arrival order. Example: timestamps 30, 20, 10 plus a new 20 give 30, 20, 20 (new), 10.
		boolean inserted = false;
		if (notifications.size() > 0)
		{
			// if at all inserted, flag the item to break loop
			for (int x = 0; inserted == false && x < notifications.size(); ++x)
			{
				Notification listed = (Notification)notifications.elementAt(x);
				if (listed.getTimestamp() < item.getTimestamp())
				{
					notifications.insertElementAt(item, x);
					inserted = true;
				}
			}
		}
		if (inserted == false)
			notifications.addElement(item);
	}

	// getter
	public final Vector getNotifications()
	{
		// Returns the live vector, which the next execute clears and refills.
		return notifications;
	}

	// clear cached responses for this request
	public final void reportError()
	{
		// Clears all entries stored under this class's name, shared by every fetcher instance.
		FileCache cache = FileCache.getInstance();

		// delete entries for this too
		cache.clearCache(getClass().getName());
	}
}

// end of file
