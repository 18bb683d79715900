package unnamed;

import java.util.Vector;

/**
 * A list of rows ({@link ListRow}): keeps them, lets its {@link ItemLayout}
 * place them, moves the selection with the keys the layout handles, gives
 * the other keys to the selected row and draws the selector behind it.
 *
 * Note the {@link ItemHost} names: getCount() is the selected index,
 * getSelectedIndex() the number of items, setFlag() selects, isEnabled() and
 * isVisible() move the selection back and forth.
 */
public class ItemList implements ItemHost
{
	public Viewport viewport;
	public TaskScheduler scheduler;

	// The root node of the list, under the names the screens use
	public Group items;
	public Group content;
	public Group root;
	public Group group;
	public Group view;
	public Group list;
	public Group owner;
	public Group first;
	public Group node;
	public Group scrollList;
	public Group panel;
	public Group scrollBar;

	// Backgrounds of the rows, the selector above them, the rows on top
	public Group overlays;
	public Group frame;
	public Group views;

	// The rows
	public Vector elements;
	public Vector entries;

	public int selectedIndex = -1;
	public ListItem selected;
	public ListRow selectedItem;
	public ListRow focusedItem;
	public ListRow focus;
	public ListRow activeItem;

	// A selection asked for before its row was there
	public Object pendingFocus;
	public Object pendingEffect;
	public int pendingPosition = -1;

	public int firstSelectable = -1;
	public int lastSelectable = -1;
	public int state;

	// Select the first selectable row when it is added
	public boolean autoSelect = true;
	public boolean autoFocus = true;

	public Scrollable observer;

	private ItemLayout itemLayout;
	private Paintable painter;
	private ImageGridView selector;
	private boolean released;

	public ItemList(Viewport viewport, TaskScheduler scheduler)
	{
		this(viewport, new LineLayout(), scheduler);
	}

	public ItemList(Viewport viewport, ItemLayout layout, TaskScheduler scheduler)
	{
		this.viewport = viewport;
		this.scheduler = scheduler;
		this.itemLayout = layout;

		// All of these fields name one Group; reassigning one of them does not update the others.
		Group root = new Group(viewport);
		this.items = root;
		this.content = root;
		this.root = root;
		this.group = root;
		this.view = root;
		this.list = root;
		this.owner = root;
		this.first = root;
		this.node = root;
		this.scrollList = root;
		this.panel = root;
		this.scrollBar = root;

		overlays = new Group(viewport);
		frame = new Group(viewport);
		views = new Group(viewport);
		// Row backgrounds are drawn lowest, the selector frame above them and the rows on top; the
		// frame stays hidden until a row is selected.
		overlays.setDepth(0);
		frame.setDepth(1);
		views.setDepth(2);
		frame.setVisible(false);
		root.addChild(overlays);
		root.addChild(frame);
		root.addChild(views);

		elements = new Vector();
		// Same Vector under a second name.
		entries = elements;
	}

	// Set up -----------------------------------------------------------------

	public final void setLayout(ItemLayout layout)
	{
		itemLayout = layout;
		layout();
	}

	public final void setPainter(Paintable painter)
	{
		this.painter = painter;
	}

	public final void setListener(Scrollable observer)
	{
		this.observer = observer;
	}

	// The image drawn behind the selected row, or null for none
	public final void setSelector(ImageGridView selector)
	{
		// Drops the old selector first; moveSelector shows the frame only when both a selector and
		// a selected row exist.
		frame.clearChildren(false);
		this.selector = selector;
		if(selector != null)
		{
			selector.setMargins(0, 0);
			frame.addChild(selector);
		}
		moveSelector();
	}

	public final void setChild(ImageGridView selector)
	{
		setSelector(selector);
	}

	// Items --------------------------------------------------------------------

	public final void add(ListItem item)
	{
		ListRow row = (ListRow)item;
		// The size before adding is the new row's index.
		int index = elements.size();
		elements.addElement(row);
		views.addChild(row.getItem());
		if(row.getAllChildren() != null)
			overlays.addChild(row.getAllChildren());
		if(row.isFocusable())
		{
			if(firstSelectable == -1)
				firstSelectable = index;
			lastSelectable = index;
		}
		if(itemLayout != null)
			itemLayout.layoutLastRow(this);
		if(observer != null)
			observer.onChanged(this);
		if(painter != null)
			painter.relayout();

		// A pending selection for this index wins; otherwise the first focusable row is
		// auto-selected only when nothing is selected and both flags are true.
		if(pendingPosition == index)
			setSelectedIndex(index, false);
		else if(selectedItem == null && autoSelect && autoFocus && row.isFocusable())
			setSelectedIndex(index, false);
		else
			moveSelector();
	}

	public final void addItem(ListRow item)
	{
		add(item);
	}

	public final void attachPanel(ListRow panel)
	{
		add(panel);
	}

	public final void setHeader(ListRow header)
	{
		add(header);
	}

	public final void setWidget(ListRow widget)
	{
		add(widget);
	}

	// Adds the row unless it is there already; scroll selects it when nothing is
	public final void update(ListItem item, boolean scroll)
	{
		// Vector.indexOf compares with equals, so an equal row is not added twice.
		if(elements.indexOf(item) < 0)
			add(item);
		if(scroll && selectedItem == null && ((ListRow)item).isFocusable())
			setSelectedIndex(elements.indexOf(item), true);
	}

	public final void removeItem(ListRow item, boolean recursive)
	{
		int index = elements.indexOf(item);
		if(index < 0)
			return;

		elements.removeElementAt(index);
		views.removeChild(item.getItem(), recursive);
		if(item.getAllChildren() != null)
			overlays.removeChild(item.getAllChildren(), recursive);

		// Recomputed by a full scan, because the removed row may have been the first or last
		// selectable one.
		firstSelectable = -1;
		lastSelectable = -1;
		for(int i = 0; i < elements.size(); i++)
		{
			if(getItem(i).isFocusable())
			{
				if(firstSelectable == -1)
					firstSelectable = i;
				lastSelectable = i;
			}
		}

		// Selection moves to the row that now holds the removed index if it is focusable, else to
		// the first selectable row, else to none.
		if(item == selectedItem)
		{
			item.setFocused(false);
			setSelection(-1, null);
			if(firstSelectable != -1)
				setSelectedIndex(index < elements.size() && getItem(index).isFocusable() ? index : firstSelectable, false);
		}
		else if(selectedIndex > index)
		{
			selectedIndex--;
		}

		layout();
		if(observer != null)
			observer.onChanged(this);
	}

	public final ListRow getItem(int index)
	{
		// Out-of-range indexes, including -1, give null instead of throwing.
		if(index < 0 || index >= elements.size())
			return null;
		return (ListRow)elements.elementAt(index);
	}

	public final ListRow get(int index)
	{
		return getItem(index);
	}

	public final int indexOf(Object item)
	{
		return elements.indexOf(item);
	}

	public final boolean isEmpty()
	{
		return elements.isEmpty();
	}

	// Same as isEmpty()
	public final boolean hasItems()
	{
		return isEmpty();
	}

	/**
	 * Returns isEmpty(): true when there are no rows.
	 */
	public final boolean isFull()
	{
		return isEmpty();
	}

	// Whether the selection has a row to go to
	public final boolean canScroll()
	{
		return firstSelectable != -1;
	}

	public final boolean isScrollable()
	{
		return canScroll();
	}

	public final boolean canAdvance()
	{
		return canScroll();
	}

	public final boolean hasSelection()
	{
		return selectedItem != null;
	}

	// Whether the list is still in use
	public final boolean isActive()
	{
		return !released;
	}

	public final boolean isIdle()
	{
		return released;
	}

	// Places all rows again
	public final void layout()
	{
		if(itemLayout != null)
			itemLayout.layoutAll(this);
		if(painter != null)
			painter.relayout();
		moveSelector();
	}

	public final void rebuild()
	{
		layout();
	}

	/**
	 * Unfocuses the row and hides the selector, but selectedItem stays set.
	 */
	public final void refreshItems()
	{
		if(selectedItem != null)
			selectedItem.setFocused(false);
		frame.setVisible(false);
	}

	public final void activate()
	{
		refreshItems();
	}

	public final void clearPending()
	{
		pendingFocus = null;
		pendingEffect = null;
		pendingPosition = -1;
	}

	public final void refreshFocus()
	{
		clearPending();
	}

	// Removes all rows
	public final void reset()
	{
		// Keeps the layout, painter, observer, selector and released flag, and does not notify the
		// observer.
		if(selectedItem != null)
			selectedItem.setFocused(false);
		setSelection(-1, null);
		clearPending();
		elements.removeAllElements();
		views.clearChildren(true);
		overlays.clearChildren(true);
		firstSelectable = -1;
		lastSelectable = -1;
		frame.setVisible(false);
	}

	// Removes all rows and takes the list off the screen
	public final void release()
	{
		// Afterwards isActive() is false; the root is detached only when its parent is a Group.
		reset();
		released = true;
		if(root.parent instanceof Group)
			((Group)root.parent).removeChild(root, false);
	}

	public final void dispose()
	{
		release();
	}

	public final void refresh()
	{
		release();
	}

	// Selection -----------------------------------------------------------------

	public final void setSelectedIndex(int index, boolean scroll)
	{
		ListRow item = getItem(index);
		if(item == null)
		{
			// Not there yet: select it when it is added
			pendingPosition = index;
			pendingFocus = pendingEffect = (index >= 0 ? new Integer(index) : null);
			return;
		}

		clearPending();
		ListRow old = selectedItem;
		setSelection(index, item);
		// The old row loses focus after the fields change and before the new row gains it, so at
		// most one row ends up focused.
		if(old != null && old != item)
			old.setFocused(false);
		item.setFocused(true);

		if(painter != null)
			painter.paint();
		if(observer != null)
			observer.onFocusChanged(true);
		moveSelector();
	}

	public final void setFlag(int index, boolean scroll)
	{
		setSelectedIndex(index, scroll);
	}

	public final void select(ListItem item)
	{
		if(item != null)
			setSelectedIndex(elements.indexOf(item), true);
	}

	public final void setFocus(BaseWidget widget)
	{
		setSelectedIndex(elements.indexOf(widget), true);
	}

	/**
	 * The only place the selection aliases are set; keeps all of them pointing at the same row.
	 */
	private void setSelection(int index, ListRow item)
	{
		selectedIndex = index;
		selected = item;
		selectedItem = item;
		focusedItem = item;
		focus = item;
		activeItem = item;
	}

	// Puts the selector behind the selected row
	private void moveSelector()
	{
		if(selectedItem == null || selector == null)
		{
			frame.setVisible(false);
			return;
		}
		Group view = selectedItem.getItem();
		// Runs after every layout and selection change, so the frame follows the row's margins.
		frame.setMargins(view.marginX, view.marginY);
		frame.setVisible(true);
	}

	// Moves the selection to the previous selectable row once the view is scrolled back to the selected row
	private boolean selectPrevious()
	{
		// Scrolls first; the selection moves only when the observer refuses the scroll, and false
		// at the first selectable row.
		if(scrollBy(-1))
			return true;
		for(int i = selectedIndex - 1; i >= 0; i--)
		{
			if(getItem(i).isFocusable())
			{
				setSelectedIndex(i, true);
				return true;
			}
		}
		return false;
	}

	// Moves the selection to the next selectable row
	private boolean selectNext()
	{
		for(int i = selectedIndex + 1; i < elements.size(); i++)
		{
			if(getItem(i).isFocusable())
			{
				setSelectedIndex(i, true);
				return true;
			}
		}
		// Scrolls only when no selectable row follows the selection.
		return scrollBy(1);
	}

	// Scrolls the view by rows (back when negative) of the height of the row after the selection, which stays
	private boolean scrollBy(int rows)
	{
		// No scroll when the selection is the last row or there is no observer; for example, a 40
		// px next row and -1 scroll -40.
		ListRow next = getItem(selectedIndex + 1);
		return next != null && observer != null && observer.scrollBy(rows * next.getNodeHeight());
	}

	// Keys ---------------------------------------------------------------------

	public final boolean handleKey(KeyState keys)
	{
		// The selected row sees the key before the layout does.
		if(selectedItem != null && selectedItem.handleKey(keys))
			return true;
		if(itemLayout != null && itemLayout.handleKeyEvent(keys, this))
			return true;
		return false;
	}

	public final boolean handleEvent(KeyState keys)
	{
		return handleKey(keys);
	}

	// ItemHost -----------------------------------------------------------------

	public final int getCount()
	{
		return selectedIndex;
	}

	public final int getSelectedIndex()
	{
		return elements.size();
	}

	public final Group getParentItem()
	{
		return root;
	}

	public final boolean isEnabled()
	{
		return selectPrevious();
	}

	public final boolean isVisible()
	{
		return selectNext();
	}
}
