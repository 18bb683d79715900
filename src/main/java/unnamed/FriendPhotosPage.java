/*
 * Screen that lists a friend's photos under a divider, with an action button that returns to the
 * previous page. updateFrame queues a FriendPhotoLoader with the session handler. onLoaded or
 * onFailed then stores the loaded photos and thumbnail map and reports a state number. isReady
 * later turns the stored photos into PhotoItem rows. Key handling moves focus between the action
 * button and the list, so the button's active flag and the list selector are always switched
 * together.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class FriendPhotosPage extends BaseScreen implements EventListener, RequestStatusListener
{
	private final int slotCount, buttonSize, buttonX, buttonY, buttonAlignment, buttonAnchor;
	private MenuButton actionButton;
	private FriendPhotoLoader listModel = null;
	private boolean firstTime = true;

	private Vector pendingItems = null;
	private Hashtable pendingMap = null;
	private boolean ready = false;

	public FriendPhotosPage(final Viewport owner, int id, int flags)
	{
		super(owner, id, flags, true);

		this.slotCount = 45;
		this.buttonSize = 120;
		// Shift binds looser than subtraction, so this is (width - 195) << 8, the same 8-bit left
		// shift used for every margin; a 240-wide viewport gives 45 << 8 = 11520.
		this.buttonX = owner.width - 7 - 8 - this.buttonSize / 2 - this.buttonSize << 8;
		this.buttonY = ((Viewport)owner).minY + 82 << 8;
		this.buttonAlignment = 2;
		this.buttonAnchor = 1;

		// Sizes the content as flags + slotCount + 1; the extra unit holds the divider placed at
		// minY + flags + slotCount just below.
		this.resize(flags + this.slotCount + 1);

		// Add line divider
		LayoutNode divider = new PageDivider(this.owner);
		super.addChild(divider);
		divider.setMargins3D(((Viewport)owner).minX << 8, (((Viewport)owner).minY + flags + this.slotCount) << 8, this.buttonAnchor);

		this.actionButton = new MenuButton(this.owner, Language.getString(1), this.buttonSize, this.buttonSize, this);
		this.actionButton.bindSoftKey(SoftKeyBar.getInstance(), Language.getString(134));
		this.actionButton.setMargins3D(this.buttonX, this.buttonY, this.buttonAlignment);
		this.actionButton.terminate();
		super.addChild(this.actionButton);

		// Add caption
		ScrollingText ownerName = new ScrollingText(this.owner, Language.getString(21), Fonts.text, Fonts.text, 5329233);
		ownerName.setAnchor(6);
		ownerName.setMargins3D(7 - owner.width / 2 << 8, this.buttonY, this.buttonAlignment);
		ownerName.terminate();
		super.addChild(ownerName);
		super.contentList.setSelectorActive(false);

	}

	protected final boolean isReady()
	{
		// Stays false until onLoaded has set ready, so no rows are built before a result arrives.
		if(!this.ready)
			return false;

		// Any exception thrown while building rows is swallowed and leaves this false.
		boolean accepted = false;
		try
		{
			final long timeStamp = SessionHandler.getInstance().getServerTime();
			FriendPhotosPage screen = this;
			ScrollableList list = super.contentList;

			if(screen.pendingItems != null && screen.pendingItems.size() > 0)
			{
				Photo item;
				for(int i = 0; i < screen.pendingItems.size(); i++)
				if((item = (Photo)screen.pendingItems.elementAt(i)) != null)
				{
					// Every row gets the same server timestamp and the shared thumbnail map; null
					// entries in the vector are skipped.
					list.addItem(new PhotoItem(this.owner, item, timeStamp, screen.pendingMap));
				}

				// If actionable -> re-activate button
				if(screen.actionButton != null)
				{
					screen.actionButton.setActive(true);
					list.setSelectorEnabled(true);
					list.setSelectorActive(false);
				}
			}

			// An empty result still gets one text row, so the list is never left blank.
			if(list.getItemCount() == 0)
				list.addItem(new TextRow(screen.owner, Language.getString(75), Fonts.text, Fonts.text));

			accepted = true;
		}
		catch(Exception exc) {}

		return accepted;
	}

	protected final void refreshContent()
	{
		// While the page is focused the button holds focus and the list selector is off; without a
		// button the base class decides.
		if(this.actionButton != null && this.focused)
		{
		super.contentList.setSelectorActive(false);
		this.actionButton.setActive(true);
		}
		else if(this.actionButton == null)
		   super.refreshContent();
		else
		{
		this.actionButton.setActive(false);
		super.contentList.setSelectorActive(false);
		}
	}

	public final boolean handleKey(final KeyState keyBuffer)
	{
	boolean changed = false;

	// For flag 4 the list gets the first try only while the button is inactive; if nothing handled
	// the key, focus jumps to the button.
	if(keyBuffer.isActive(4))
	{
	if(!this.actionButton.isActive())
		changed = super.handleKey(keyBuffer);

	if(!changed)
	{
	this.actionButton.setActive(true);

	super.contentList.setSelectorActive(false);
	changed = true;
	}
	}
	else if(keyBuffer.isActive(8) && this.actionButton.isActive() && super.contentList.items.isScrollable())
	{
	// Flag 8 while the button holds focus and the list can scroll hands focus to the list,
	// starting at its first item.
	this.actionButton.setActive(false);
	super.contentList.setSelectorEnabled(true);
	super.contentList.setSelectorActive(true);
	super.contentList.scrollToFirst();
	changed = true;
	}

	// Keys not handled above go to whichever side currently holds focus.
	if(!changed)
	{
	if(this.actionButton.isActive())
		changed = this.actionButton.handleEvent(keyBuffer);
	else
		changed = super.handleKey(keyBuffer);
	}

	return changed;
	}

	protected final void updateFrame()
	{
		// Start loading the list
		this.listModel = new FriendPhotoLoader(this, this.firstTime);
		// Only the very first load on this page passes true to the loader.
		this.firstTime = false;

		// Track model being pending
		this.scroller.target = this.listModel;
		// Queued after the scroller starts tracking it; onLoaded or onFailed later clears
		// listModel.
		SessionHandler.getInstance().addRequest(this.listModel);
	}

	protected final void onDeactivate()
	{
		// Withdraws a load still in flight from the session handler.
		if(this.listModel != null)
		{
			SessionHandler.getInstance().removeRequest(this.listModel);
			this.listModel = null;
		}
	}

	public final void onFailed(Request request)
	{
		// A failure reports state 3 and leaves ready as it was, so isReady stays false unless an
		// earlier load succeeded.
		this.listModel = null;
		// Show status about what happened
		this.onStateChange(3);
	}

	public final void onLoaded(Request request)
	{
		// Cleared first, so a later onDeactivate does not try to remove a request that has already
		// finished.
		this.listModel = null;

		// On success -> take over the loaded items
		if(request.getCode() == 0 && request instanceof FriendPhotoLoader)
		{
		// Only a code-0 FriendPhotoLoader result supplies photos and thumbnails; state 0 follows.
		final FriendPhotoLoader list = ((FriendPhotoLoader)request);
		this.pendingItems = list.photos;
		this.pendingMap = list.thumbnails;

		this.ready = true;
		this.onStateChange(0);
		}
		else if(FontWrapper.isSpecialCode(request.getCode()))	// Show IO status immediately
		   this.onStateChange(3);
		else
		{
		   // If anything else -> just rebuild list
		   this.ready = true;
		   // Other codes mark ready without storing new photos, so isReady builds rows from
		   // whatever photos are already stored, or shows the empty-list text.
		   this.onStateChange(2);
		}
	}

	public final void onEvent(final MenuButton button)
	{
		// Pressing the action button only goes back a page.
		if(button == this.actionButton)
			PageController.getInstance().previousPage(true);
	}

	public final boolean isContentScrollable()
	{
		// Reports scrollable whenever the action button exists, even if the list itself cannot
		// scroll.
		if(super.isContentScrollable() || this.actionButton != null)
			return true;
		return false;
	}
}
