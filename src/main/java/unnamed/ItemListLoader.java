package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds resultList from a feed request and fires the host's pending dataSource trigger, at most
 * once per trigger.
 */
final class ItemListLoader implements RequestStatusListener
{
	Group resultList;
	boolean loaded;

	private IdleFeedScreen host;

	private ItemListLoader(byte unused)
	{
	}

	ItemListLoader()
	{
		this((byte) 0);
	}

	ItemListLoader(IdleFeedScreen host)
	{
		this();

		this.host = host;

		this.loaded = false;
	}

	public final void onFailed(Request source)
	{
		// Update the refresh timer even if the call failed
		host.autoRefreshTimer.startTime = System.currentTimeMillis();

		// For other request types only the refresh timer is updated: no list is built and no
		// callback runs.
		if(source instanceof RegisteredTask)
		{
			// only show a placeholder if nothing is shown yet
			if(host.cardContainer == null || host.cardContainer.children.size() <= 0)
			{
				// create blank node for the failed view...
				Hashtable itemProps = new Hashtable();
				itemProps.put("text", Language.getString(39));

				FeedPost post = new FeedPost(itemProps);
				post.profilesById = new Hashtable();

				LevelFrame item = new LevelFrame(host.owner, post, post.profilesById,
												post.albumsById, 3);

				resultList = new Group(host.owner);
				resultList.addChild(item);
			}

			// The trigger fires while loaded is still false. Anything it calls sees the load as
			// not yet finished.
			runPendingCallback();
			loaded = true;
		}
	}

	public final void onLoaded(Request source)
	{
		// If the call succeeded update the refresh timer
		host.autoRefreshTimer.startTime = System.currentTimeMillis();

		// build the item list from the result
		if(source instanceof RegisteredTask)
		{
			boolean updateStreamData = (source.getCode() == 0);

			if(updateStreamData)
			{
				RegisteredTask results = (RegisteredTask) source;

				// get latest poll time stamp from the result
				host.lastSeenStamp = results.timestamp;

				// subtitles already added
				final Hashtable shownActors = new Hashtable();

				Vector cardList = results.getStreamPosts();

				// nothing returned is equal to no items to show
				if(cardList == null || cardList.size() == 0)
				{
					// create blank node for an empty view...
					Hashtable blankprops = new Hashtable();
					blankprops.put("text", Language.getString(39));

					FeedPost post = new FeedPost(blankprops);
					LevelFrame item = new LevelFrame(host.owner, post, post.profilesById,
													post.albumsById, 3);

					// An existing resultList is reused, so successful results are appended to it.
					// The failure path and the non-zero-code path replace it instead.
					if(resultList == null)
						resultList = new Group(host.owner);

					resultList.addChild(item);
				}

				// Only the first post per author id is kept. Posts with a null or empty author id
				// are skipped.
				for(int count = 0; cardList != null && count < cardList.size(); count++)
				{
					FeedPost post = (FeedPost) cardList.elementAt(count);

					if(post != null)
					{
						String ctx = post.getAuthorId();

						if(ctx != null && ctx.length() > 0)
						{
							if(!shownActors.containsKey(ctx))
							{
								shownActors.put(ctx, ctx);
							}
							else
							{
								continue;
							}

							// The level grows with the number of distinct authors seen: 3 for the
							// first item, 4 for the second, and so on.
							LevelFrame item = new
									LevelFrame(host.owner, post, post.profilesById,
										post.albumsById, 3 + shownActors.size() - 1);

							if(resultList == null)
								resultList = new Group(host.owner);

							resultList.addChild(item);

							// at most 15 items are shown
							if(resultList.children.size() == 15)
								break;
						}
					}
				}
			}
			else if(host.cardContainer == null || host.cardContainer.children.size() <= 0)
			{
				// create blank node for an empty view...
				Hashtable blankprops = new Hashtable();
				blankprops.put("text", Language.getString(39));

				FeedPost post = new FeedPost(blankprops);
				LevelFrame item = new LevelFrame(host.owner, post, post.profilesById,
												post.albumsById, 3);

				resultList = new Group(host.owner);
				resultList.addChild(item);
			}

			// run the data source callback...
			runPendingCallback();
			loaded = true;
		}
	}

	/**
	 * The trigger is cleared before firing, so it runs at most once even if fire() leads back into
	 * this method.
	 */
	private void runPendingCallback()
	{
		if(host.dataSource == null)
			return;

		Trigger trigger = host.dataSource;
		host.dataSource = null;

		trigger.fire();
	}
}
