/*
 * Fetches one user's profile and, when the local friend store has that user, copies the stored
 * pic_square value onto it. It then resolves the ids the profile refers to and attaches them as
 * extras before notifying the listener.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ProfileLoader extends ApiRequest
{
	private String userId;

	public FeedItem profile;

	public ProfileLoader(RequestStatusListener listener, final String userId)
	{
		this.listener = listener;
		this.userId = userId;
		this.profile = null;
	}

	public final void execute()
	{
	// Try get profile - manually
	Vector ids = new Vector(1);
	ids.addElement(this.userId);

	// The info query runs synchronously with no listener; profile stays null when its code is
	// nonzero.
	FriendInfoQuery request = new FriendInfoQuery(null, ids);
	request.fetch();

	// Build item
	if((request.getCode() == 0))
	{
	this.profile = (FeedItem)request.getResults().get(this.userId);

	// Try catch-up image
	FacebookUser catchUp = null;
	FriendStore persistence = SessionHandler.getInstance().getHelper();
	// The picture is copied only when the store exists, holds this user and the query returned a
	// profile.
	if(persistence != null && (catchUp = persistence.get(this.userId, false)) != null && this.profile != null)
		this.profile.values.put("pic_square", catchUp.getPicSquare());
	}

	// Try load extra info
	if(this.profile != null)
	{
	// Collect extra info
	final Hashtable extras = new Hashtable(), posts = new Hashtable();
	// The profile is the only entry handed to collectIds, under a fixed key.
	extras.put("suck..", this.profile);
	collectIds(extras, posts);

	// Gather the referenced ids
	StringList referenced = null;
	for(Enumeration e = posts.elements(); e.hasMoreElements(); )
	{
		final String id = (String)e.nextElement();
		// Null or empty ids are skipped; if none remain, referenced stays null, resolveAll is
		// never called and extras ends up as an empty table.
		if(id != null && id.length() > 0)
		{
		if(referenced == null)
			referenced = new StringList();
		referenced.add(id);
		}
	}

	// Resolve the ids
	final Hashtable extraInfo = new Hashtable();
	if(referenced != null)
		resolveAll(referenced, extraInfo, false, false);

	// Update item with extra data
	this.profile.extras = extraInfo;
	}

	// Notify listener
	if(this.listener != null)
	   this.listener.onLoaded(this);
	}
}
