/*
 * Wall screen for one user's posts. startRefresh queues a StreamRequest, and handleLoad and update
 * poll the received posts into PostRow rows. onMessage replaces a row when its post changes. The
 * current user's own wall gets a composer header. Another user's wall gets a divider and an action
 * button that opens a detail page, and key handling moves focus between that button and the list.
 * With caching enabled the first request may use cached data, and tick queues extra requests.
 */
package unnamed;

import java.util.Vector;

public final class WallPage extends PageScreen implements MessageListener, Ticker, EventListener, ResultHandler
{
	private StreamRequest loader = null;
	private String			targetUserId;
	private MenuButton			actionButton;
	private boolean firstLoad, cacheEnabled, loaded = false;
	private final int buttonWidth;
	private final int buttonX, buttonAlignment, buttonAnchor;
	private ComposeScreen headerBar;
	private PageDivider divider;

	public WallPage(final Viewport owner, int id, int flags, final String targetUserId, boolean enableCache)
	{
		super(owner, id, flags, true);

		this.buttonWidth = 180;
		// Despite its name this is a vertical margin, (minY + 82) << 8, later passed as the second
		// margin of the button.
		this.buttonX = ((Viewport)this.owner).minY + 82 << 8;
		this.buttonAlignment = 2;
		this.buttonAnchor = 1;
		this.cacheEnabled = enableCache;
		// firstLoad starts equal to cacheEnabled, so only cached walls flag their first request.
		this.firstLoad = this.cacheEnabled;

		this.targetUserId = targetUserId;
	}

	public final void setVisible(boolean visible)
	{
		if(visible)
		{
			if(this.headerBar != null)
				this.headerBar.clearComposer();

			// The soft keys are set again each time the page is shown.
			SoftKeyBar.getInstance().setSoftKeys(Language.getString(130), "", Language.getString(115));
		}
		super.setVisible(visible);
	}

	protected final boolean handleLoad()
	{
		try
		{
		// The composer header appears only on the viewer's own wall; an ApiException from the id
		// lookup leaves the page without it.
		if(this.targetUserId.equals(SessionHandler.getInstance().getUserId()))
		{
			this.headerBar = new ComposeScreen(this.owner);
			super.contentView.addItem(headerBar);
		}
		}
		catch(ApiException exc) {}

		// Try receive data now
		Object data = this.poll();
		// If nothing was polled and the wall was never loaded, a loading text row stands in; one
		// polled post is shown right away and the rest come in update.
		if(data == null)
		{
			if(!this.loaded)
			{
				// Nothing received -> just show text
				final TextRow loadingIndicator = new TextRow(this.owner, Language.getString(39), Fonts.text, Fonts.text);
				super.contentView.addItem(loadingIndicator);
			}
			SoftKeyBar.getInstance().setSoftKeys(Language.getString(130), "", Language.getString(115));
		}
		else
			this.showItem((FeedPost)data);

		// Always reports success.
		return true;
	}

	protected final void loadContent()
	{
		// show send box
		try
		{
		// Only on another user's wall, and only after the page controller reports its secondary
		// work done.
		if(!this.targetUserId.equals(SessionHandler.getInstance().getUserId()) && PageController.getInstance().isSecondaryDone())
		{
			// The extra unit after headerHeight + 45 holds the divider placed at minY +
			// headerHeight + 45.
			this.layoutForHeight(this.headerHeight + 45 + 1);

			// The old divider and button are removed before new ones are added, so repeated calls
			// do not stack them.
			this.removeChild(this.divider, true);
			this.divider = new PageDivider(this.owner);
			this.addChild(this.divider);

			this.divider.setMargins3D(((Viewport)this.owner).minX << 8, (((Viewport)this.owner).minY + this.headerHeight + 45) << 8, this.buttonAnchor);

			this.removeChild(this.actionButton, true);
			this.actionButton = new MenuButton(this.owner, Language.getString(16), buttonWidth, buttonWidth, this);
			this.actionButton.bindSoftKey(SoftKeyBar.getInstance(), Language.getString(134));
			this.actionButton.pressAction();
			this.actionButton.setMargins3D(0, this.buttonX, this.buttonAlignment);
			this.actionButton.terminate();

			this.addChild(this.actionButton);

			super.contentView.setSelectorActive(false);
			this.actionButton.setActive(true);
		}
		}
		catch(ApiException exc) {}
	}

	public final boolean isLoaded()
	{
		// Counts as loaded as soon as the action button exists, whatever the base state.
		if(this.actionButton != null)
			return true;
		return super.isLoaded();
	}

	protected final void updateButtons()
	{
		if(this.actionButton != null && this.focused)
		{
		super.contentView.setSelectorActive(false);
		this.actionButton.setActive(true);
		}
		else if(this.actionButton == null)
		   super.updateButtons();
		else
		{
		this.actionButton.setActive(false);
		super.contentView.setSelectorActive(false);
		}
	}

	protected final void startRefresh()
	{
		// Only the first request after a start carries firstLoad; later ones in the same run pass
		// false.
		this.loader = new StreamRequest(this, targetUserId, firstLoad, cacheEnabled, true);
		this.loadingIndicator.target = this.loader;
		firstLoad = false;

		// requestKey identifies the current request, and stopRefresh clears it.
		this.requestKey = this.loader;
		SessionHandler.getInstance().addRequest(this.loader);
	}

	protected final void stopRefresh()
	{
		this.requestKey = null;

		if(this.loader != null)
		{
		SessionHandler.getInstance().removeRequest(this.loader);
		this.loader = null;
		}

		this.clearQueue();
		// Stopping restores firstLoad, so the next start may use the cache again, and marks the
		// wall loaded.
		this.firstLoad = this.cacheEnabled;
		this.loaded = true;
	}

	public final void onFailed(Request request)
	{
		// A failure reports 2, the same as special codes in onLoaded.
		this.loader = null;
		// Show status about what happened
		this.onResponseCode(2);
	}

	public final void onLoaded(Request request)
	{
		this.loader = null;

		// Special codes give 2, positive codes 1, and all others 0.
		if(FontWrapper.isSpecialCode(request.getCode()))
			this.onResponseCode(2);
		else if(FontWrapper.isPositive(request.getCode()))
			this.onResponseCode(1);
		else
			this.onResponseCode(0);
	}

	public final boolean handleKey(final KeyState keyBuffer)
	{
		boolean changed = false;

		// Same focus scheme as the photos page, but every use of actionButton is null-checked
		// because the button exists only on other users' walls.
		if(keyBuffer.isActive(4))
		{
		if(!(changed = super.handleKey(keyBuffer)) && this.actionButton != null)
		{
		this.actionButton.setActive(true);
		super.contentView.setSelectorActive(false);
		changed = true;
		}
		}
		else if(keyBuffer.isActive(8) && this.actionButton != null && this.actionButton.isActive() && super.contentView.items.isScrollable())
		{
		this.actionButton.setActive(false);
		super.contentView.setSelectorEnabled(true);
		super.contentView.setSelectorActive(true);
		super.contentView.scrollToFirst();
		changed = true;
		}

		// Hand over to also handle
		if(!changed)
		{
			if(this.actionButton != null && this.actionButton.isActive())
				changed = this.actionButton.handleEvent(keyBuffer);
			else
				changed = super.handleKey(keyBuffer);
		}

		return changed;
	}

	public final void onEvent(final MenuButton button)
	{
		if(button == this.actionButton)
		{
		try
		{
			final String ownerId = SessionHandler.getInstance().getUserId();
			// Opens the detail page with the viewer's id and the wall owner's id; an ApiException
			// is only printed.
			PageController.getInstance().openDetail(ownerId, this.targetUserId, this);
		}
		catch(ApiException exc) { exc.printStackTrace(); }
		}
	}

	public final void update()
	{
		// If loaded before but no longer ready -> trigger reload
		if(this.loaded && !this.isReady())
		{
			// Once loaded, losing readiness resets loaded and marks the page dirty.
			this.loaded = false;
			this.markDirty();
		}

		// Lock queue and process
		synchronized(this.pendingResponses)
		{
			// Holding pendingResponses keeps the queue from changing while the base update and the
			// drain below run.
			super.update();

			// Move queued items into the list unless the list reports idle
			if(!super.contentView.items.isIdle())
				for(Object item = this.poll(); item != null; item = this.poll())
					this.showItem((FeedPost)item);
		}
	}

	private void showItem(FeedPost post)
	{
		// Registering as listener lets onMessage receive changes to this post; rows built before
		// the page is ready are flagged through !isReady().
		post.addListener(this);
		final PostRow screen = new PostRow(this.owner, this, post, !this.isReady(), SessionHandler.getInstance().getServerTime(), post.profilesById, post.albumsById);
		super.contentView.addItem(screen);
	}

	public final void tick()
	{
		if(this.cacheEnabled)
		{
		this.firstLoad = false;

		// Each tick on a cached wall queues another request with firstLoad false; it is not stored
		// in loader.
		SessionHandler.getInstance().addRequest(new StreamRequest(this, this.targetUserId, this.firstLoad, this.cacheEnabled, true));
		}
	}

	public final void onMessage(PropertyBag newData)
	{
		ListRow item;
		PostRow screen;
		boolean changed = false;
		// Matching is by reference, so only the row holding this very post object is replaced.
		final ScrollableList contentView = super.contentView;
		// Traverse items to find entry
		for(int i = 0; i < contentView.getItemCount(); i++)
		{
		// If post -> check
		if((item = contentView.getItem(i)) instanceof PostRow && (screen = (PostRow)item).post == newData)
		{
			// Track selection and time
			final boolean selected = contentView.items.selectedIndex == i;
			// The replacement keeps the old row's timestamp and, if that row was selected, the
			// selection at index i.
			final long timeStamp = screen.time;

			// Drop item
			contentView.addItemScrolling(screen, true);

			// INSERT updated version -> track selection update
			contentView.insertItem(new PostRow(this.owner, this, (FeedPost)newData, !this.isReady(), timeStamp, ((FeedPost)newData).profilesById, ((FeedPost)newData).albumsById), i);
			if(selected)
				contentView.setSelectedIndex(i, true);

			// Don't check further
			changed = true;
			break;
		}
		}

		// If anything has been changed and caching enabled -> store the list
		if(changed && this.cacheEnabled && !this.loaded && !this.paused)
		{
		try
		{
			// Collect the posts
			final Vector ids = new Vector(contentView.getItemCount());
			for(int i = 0; i < contentView.getItemCount(); i++)
			if((item = contentView.getItem(i)) instanceof PostRow)
				ids.addElement(((PostRow)item).post);

			// Runs only when a row changed, caching is on, and the wall is neither loaded nor
			// paused; the posts are collected in list order and handed to a new StreamRequest
			// through setSourceIds, and any exception is ignored.
			new StreamRequest(this, this.targetUserId, false, false, false).setSourceIds(ids);
		}
		catch(Exception exc) {}
		}
	}

	public final void releaseResources()
	{
		// Resets the composer, which exists only on the viewer's own wall.
		if(this.headerBar != null)
			this.headerBar.resetComposer();
	}
}
