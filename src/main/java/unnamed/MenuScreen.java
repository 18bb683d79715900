/*
 * A modal option list drawn over a gray shade inside a dialog frame, with either a vertical
 * ItemList or an ItemStrip as the selector. Subclasses add entries with addItem, then call show
 * with a listener. Checking a row makes it the single current entry and schedules a SelectAction.
 * close tears everything down and reports success to the listener once.
 */
package unnamed;

import java.util.Vector;

public abstract class MenuScreen extends Panel implements CheckboxRowListener
{
	public MenuEntry current;
	public ItemHost selector;
	public Vector items;
	private SoftKeyBar menu;
	private ValueChangeListener callback;
	private ImageGridView frame;

	/**
	 * selector must already be set, since the frame it builds is attached to it; the layer order
	 * is shade, dialog frame, then selector.
	 */
	private void openWith(String caption)
	{
		items = new Vector();
		callback = null;
		current = null;
		menu = null;

		addLayer(new GrayShade(viewport));

		frame = new ImageGridView(viewport, ResourceRegistry.find("DialogFrame"));
		addLayer(frame);

		ImageGridView selFrame = new ImageGridView(viewport, ResourceRegistry.find("OptionsMenuSelector"));
		selFrame.setScroll(194, 20);

		selector.setChild(selFrame);
		addLayer(selector.getParentItem());

		setLayer(2000);
	}

	/**
	 * Builds the ItemList variant; the hidpi value is not used.
	 */
	public MenuScreen(Viewport vp, byte hidpi)
	{
		this(vp, '\0');
	}

	public final void onClose()
	{
		clearRecursive();
	}

	private MenuScreen(Viewport vp, char dummy)
	{
		super(vp);
		selector = new ItemList(viewport, getScroller());
		openWith((String) null);
	}

	public MenuScreen(Viewport vp)
	{
		super(vp);
		selector = new ItemStrip(viewport, getScroller());
		openWith((String) null);
	}

	/**
	 * Ids are unique: a duplicate id adds nothing and returns false. If several items are added as
	 * selected, the last one becomes current.
	 */
	public final boolean addItem(String item, int id, boolean selected)
	{
		MenuEntry existing = null;
		for (int i = 0; i < items.size(); i++)
		{
			MenuEntry entry = (MenuEntry) items.elementAt(i);
			if (entry.kind == id)
			{
				existing = entry;
				break;
			}
		}
		if (existing != null)
			return false;

		CheckboxRow menuItem = new CheckboxRow(viewport, item, selected, this);
		selector.addItem(menuItem);
		if (selected)
			selector.setFlag(selector.getSelectedIndex() - 1, true);

		MenuEntry added = new MenuEntry(id, menuItem);
		if (selected)
			current = added;
		items.addElement(added);
		return true;
	}

	public final void execute()
	{
	}

	public final void show(ValueChangeListener listener)
	{
		setInputEnabled(true);
		callback = listener;
		SoftKeyBar.getInstance().setVisible(false);
		menu = SoftKeyBar.create(viewport);
		menu.show();
		// The right label text comes from index 0x73 and the middle one from 134.
		menu.setLabels("", Language.getString(134), Language.getString(0x73));

		int itemCount = items.size();
		if (selector instanceof ItemList)
		{
			// calculate the dimensions for the frame
			int frameHeight = itemCount * 20 + 30;
			int frameWidth = 0xce;
			frame.setScroll(frameWidth, frameHeight);
			// calculate the selector location		
			int selectorHeight = itemCount * 20;
			int posy = -(selectorHeight / 2) << 8;
			int posx = 0;
			selector.getParentItem().setPosition(posx, posy);
		}
		else if (selector instanceof ItemStrip)
		{
			// calculate the dimensions for the frame
			int frameHeight = ((ItemStrip) selector).viewWidth + 30;
			int frameWidth = 0xce;
			frame.setScroll(frameWidth, frameHeight);

			ItemStrip s = (ItemStrip) selector;
			s.layout.root.setPosition(0, 0);
			// Centers a box viewHeight wide and viewWidth high on the viewport center, offset by
			// the root's position.
			int posx = -s.viewHeight / 2;
			posx = posx + (((LayoutNode)s.layout.root).x >> 8) + s.layout.viewport.width / 2;
			int posy = -s.viewWidth / 2;
			posy = posy + (((LayoutNode)s.layout.root).y >> 8) + ((Viewport) s.layout.viewport).height / 2;
			s.layout.root.setBounds(posx, posy, s.viewHeight, s.viewWidth);
		}

		getAllChildren();
	}

	/**
	 * Terminal: selector is nulled and the screen is disposed, so no input should reach it
	 * afterwards.
	 */
	public final void close(boolean success)
	{
		if (menu != null)
		{
			menu.detach();
			menu = null;
		}
		SoftKeyBar.getInstance().show();
		if (callback != null)
		{
			callback.onChanged(success);
			callback = null;
		}
		selector.refresh();
		selector = null;
		detach();
		dispose();
	}

	public final void onEvent(KeyState ks)
	{
		// That key bit is marked released and the state ticked before closing, so the same press
		// isn't handled again.
		if (ks.isActive(0x800000))
		{
			ks.addReleased(0x800000);
			ks.tick();
			close(false);
		}
		else
		{
			selector.handleKey(ks);
		}
	}

	/**
	 * Acts as a radio group: the previous row is unchecked. A row missing from items leaves
	 * current null, and no action is scheduled.
	 */
	public final void onRowChanged(CheckboxRow row)
	{
		if (current == null || row != current.row)
		{
			if (current != null)
				current.row.setChecked(false);
			row.setChecked(true);
			
			MenuEntry found = null;
			for (int i = 0; i < items.size(); i++)
			{
				MenuEntry entry = (MenuEntry) items.elementAt(i);
				if (entry.row == row)
				{
					found = entry;
					break;
				}
			}
			current = found;
		}

		if (current != null)
		{
			// Input stays off until the scheduled SelectAction runs.
			setInputEnabled(false);
			getScroller().schedule(new SelectAction(this, viewport), null);
		}
	}

	public abstract void onItemChosen(int i);

	// MainMenu's name for show
	public final void setListener(ValueChangeListener listener)
	{
		show(listener);
	}

}
