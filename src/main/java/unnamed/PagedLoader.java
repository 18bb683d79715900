package unnamed;

public final class PagedLoader extends NotifyingItem
{
	private String query;
	private boolean refreshFirst;
	private FacebookUser startAfter;
	private int pageSize;
	private FriendCursor source;
	public boolean hasMore;
	private StepAnimator watchdog;

	public PagedLoader(ResultHandler handler, final String query, final FacebookUser startAfter, final boolean refreshFirst)
	{
		this.listener = handler;
		this.query = query;
		this.refreshFirst = refreshFirst;
		this.startAfter = startAfter;
		this.pageSize = 50;
		this.hasMore = false;

		this.init();
	}

	public final void execute()
	{
		// Start watchdog
		this.watchdog = new StepAnimator(this, 1000, 2000, 2000);
		(new Thread(this.watchdog)).start();

		this.errorCode = 0;
		this.onRefresh();

		final FriendStore persistence = SessionHandler.getInstance().getHelper();

		// Refresh the store first if requested
		if(this.refreshFirst)
			persistence.refresh();

		// If handler available -> ask for result and notify
		if(this.listener != null)
		{
			// Read result and register as source
			synchronized(this)
			{
			  // Created under the same lock cancel uses, so cancel sees either the whole source or
			  // null.
			  this.source = new FriendNameCursor(persistence, this.query, this.startAfter, this.pageSize);
			}

			// Retrieve all items from source, without the lock: cancel detaches the source meanwhile
			int count = 0;
			FacebookUser metadata;
			for(metadata = this.source.nextFriend(); metadata != null; metadata = this.source.nextFriend())
			{
			  ((ResultHandler)this.listener).onResponse(this, metadata);
			  count++;
			}

			// Set flag if there's no error code and number of elements didn't reach upper range
			if(this.errorCode == 0 && (this.pageSize < 0 || count < this.pageSize))
				this.hasMore = true;

			// Kill source link
			synchronized(this)
			{
			  // Closing and clearing under the lock keeps cancel from closing a source that is
			  // being detached here.
			  this.source.close();
			  this.source = null;
			}
		}

		// Stop watchdog and notify
		this.watchdog.stopped = true;
		// onLoaded runs even when cancelled or failed, after the watchdog is stopped.
		if(this.listener != null)
			this.listener.onLoaded(this);
	}

	public final void cancel()
	{
		// Update flag
		super.cancel();

		// Detach source
		synchronized(this)
		{
		// Closing here may happen while execute is still reading, which is why the read loop runs
		// outside this lock.
		if(this.source != null)
			this.source.close();
		}
	}
}
