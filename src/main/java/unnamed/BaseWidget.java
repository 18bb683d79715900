package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A list row or button of a fixed size: the list focuses it, hands it the
 * keys while focused and shows its soft-key label.
 */
public abstract class BaseWidget extends Group implements ListRow
{
	/**
	 * Shared by every row; replacing them changes all rows.
	 */
	public static TextFont normalFont = FontWrapper.create(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static TextFont secondaryFont = FontWrapper.create(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	public int id;
	public int mode;

	private int width;
	private int height;
	private boolean focused;
	private boolean enabled = true;
	private boolean asking;

	private SoftKeyBar softKeyBar;
	private String softKeyLabel;

	public BaseWidget(Viewport owner)
	{
		super(owner);
	}

	// Size --------------------------------------------------------------------

	public void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
		// Re-places the children for the new height before the repaint is requested.
		layoutContent(height);
		owner.markDirty();
	}

	// Places the children for the row's height (offsets from the row's centre)
	public void layoutContent(int height)
	{
	}

	public void setWidth(int width)
	{
		setSize(width, this.height);
	}

	public void setHeight(int height)
	{
		setSize(this.width, height);
	}

	public int getNodeWidth()
	{
		return width;
	}

	public int getNodeHeight()
	{
		// Goes through getRowHeight, so a row that overrides it changes its node height too.
		return getRowHeight();
	}

	public int getRowHeight()
	{
		return height;
	}

	// Focus -------------------------------------------------------------------

	// Any of the three names may be overridden; a row overriding none is not focusable
	public boolean isFocusable()
	{
		// isFocusable and isSelectable call each other; the asking flag stops the loop. If a row
		// overrides neither, the second call falls through to isClickable, which is false unless
		// overridden. This flag is per row and is not thread-safe.
		if(asking)
			return isClickable();
		asking = true;
		try
		{
			return isSelectable();
		}
		finally
		{
			asking = false;
		}
	}

	public boolean isSelectable()
	{
		if(asking)
			return isClickable();
		asking = true;
		try
		{
			return isFocusable();
		}
		finally
		{
			asking = false;
		}
	}

	// The third name (CommentBubble, UserInfoPanel)
	public boolean isClickable()
	{
		return false;
	}

	public void setFocused(boolean focused)
	{
		this.focused = focused;
		// The centre label is set only when the row gains focus. Losing focus leaves it for the
		// next row to replace.
		if(focused && softKeyBar != null)
			softKeyBar.setCenterText(softKeyLabel);
		// All four focus hooks run, then the highlight changes, then a repaint is requested.
		onFocusChange(focused);
		onFocusChanged(focused);
		onShow(focused);
		onVisibilityChanged(focused);
		setHighlighted(focused);
		owner.markDirty();
	}

	public final boolean isFocused()
	{
		return focused;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		owner.markDirty();
	}

	public boolean isChecked()
	{
		return false;
	}

	// Called when the row gets or loses the focus (under four names)
	public void onFocusChange(boolean focused)
	{
	}

	public void onFocusChanged(boolean focused)
	{
	}

	public void onShow(boolean focused)
	{
	}

	public void onVisibilityChanged(boolean focused)
	{
	}

	// Rows that follow a state (IntCallback) get it through onChanged
	public void setState(int state)
	{
		// Rows that do not implement IntCallback ignore the state.
		if(this instanceof IntCallback)
			((IntCallback)this).onChanged(state);
	}

	// Keys --------------------------------------------------------------------

	public boolean handleKey(KeyState keys)
	{
		return onKey(keys);
	}

	public boolean onKey(KeyState keys)
	{
		return false;
	}

	public final boolean handleEvent(KeyState keys)
	{
		// This method cannot be overridden; override onKey or handleKey instead.
		return handleKey(keys);
	}

	// Makes the row take the focus action at once (a button that was just
	// created in place of the focused one)
	public final void pressAction()
	{
		// Only gives the focus; this shows the row's centre label.
		setFocused(true);
	}

	// Soft key ----------------------------------------------------------------

	// The label shown on the bar's centre key while the row is focused
	public final void setSoftKeyLabel(SoftKeyBar bar, String label)
	{
		softKeyBar = bar;
		softKeyLabel = label;
		// The label shows at once if the row already has focus; otherwise it shows on the next
		// focus.
		if(focused && bar != null)
			bar.setCenterText(label);
	}

	public final void setSoftKey(SoftKeyBar bar, String label)
	{
		setSoftKeyLabel(bar, label);
	}

	public final void setAction(SoftKeyBar bar, String label)
	{
		setSoftKeyLabel(bar, label);
	}

	public final void bindSoftKey(SoftKeyBar bar, String label)
	{
		setSoftKeyLabel(bar, label);
	}

	public final void bindSoftKeys(SoftKeyBar bar, String label)
	{
		setSoftKeyLabel(bar, label);
	}

	public final void setFocusable(SoftKeyBar bar, String label)
	{
		setSoftKeyLabel(bar, label);
	}

	public final void setLabel(SoftKeyBar bar, String label)
	{
		setSoftKeyLabel(bar, label);
	}

	// Children ----------------------------------------------------------------

	public final void setChildVisible(LayoutNode child, boolean visible)
	{
		// A null child is ignored.
		if(child != null)
			child.setVisible(visible);
	}

	// Re-positions the children after a change of size
	public void layoutChildren()
	{
	}

	// Per-frame update
	public void update()
	{
	}

	// The per-frame pass reaches the row's hooks (PhotoWidget shows its image in one, AlbumPhotoView in the other)
	public void onLayoutChanged()
	{
		super.onLayoutChanged();
		layoutChildren();
		update();
	}

	// ListRow -------------------------------------------------------------------

	public Group getItem()
	{
		return getView();
	}

	public Group getView()
	{
		return this;
	}

	public Group getAllChildren()
	{
		// Null unless a row overrides getContainer; getOverlay gives the same value.
		return getContainer();
	}

	public Group getContainer()
	{
		return null;
	}

	public Group getOverlay()
	{
		return getAllChildren();
	}
}
