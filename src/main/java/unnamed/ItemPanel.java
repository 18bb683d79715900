package unnamed;

/**
 * A row of photo thumbnails, laid out from the left again whenever a
 * thumbnail changes its size (when its image arrives).
 */
public class ItemPanel extends Group implements Paintable
{
	// The thumbnails; items is the same group
	public Group group;
	public Group items;

	private int spacing = 4;
	private boolean focusable;

	public ItemPanel(Viewport owner, byte unused)
	{
		super(owner);
		group = new Group(owner);
		items = group;
		addChild(group);
	}

	public final void setFocusable(boolean focusable)
	{
		this.focusable = focusable;
	}

	/**
	 * Every add lays the whole row out again, so adding n thumbnails runs n layout passes.
	 */
	public final void add(LayoutNode thumbnail)
	{
		group.addChild(thumbnail);
		relayout();
	}

	public final void addWidget(LayoutNode thumbnail)
	{
		add(thumbnail);
	}

	public final void addItem(LayoutNode thumbnail)
	{
		add(thumbnail);
	}

	// Passes the row's state to the thumbnails (loading when near the view)
	public final void onStateChanged(int state)
	{
		for(int i = 0; i < group.children.size(); i++)
		{
			LayoutNode child = group.getChild(i);
			if(child instanceof IntCallback)
				((IntCallback)child).onChanged(state);
		}
	}

	public final void setState(int state)
	{
		onStateChanged(state);
	}

	public final void paint()
	{
		// Only marks the owner dirty; no drawing happens here.
		owner.markDirty();
	}

	// Places the thumbnails side by side
	public final void relayout()
	{
		// x counts whole pixels and is shifted into 24.8 for the margin: a 40-pixel thumbnail puts
		// the next one at 44 << 8 = 11264. Each child keeps its marginY.
		int x = 0;
		for(int i = 0; i < group.children.size(); i++)
		{
			LayoutNode child = group.getChild(i);
			child.setMargins(x << 8, child.marginY);
			x += child.getNodeWidth() + spacing;
		}
		owner.markDirty();
	}

	/**
	 * Sum of the widths with one spacing between neighbours: widths 40 and 50 give 94, and an
	 * empty row gives 0.
	 */
	public final int getNodeWidth()
	{
		int width = 0;
		for(int i = 0; i < group.children.size(); i++)
		{
			if(i > 0)
				width += spacing;
			width += group.getChild(i).getNodeWidth();
		}
		return width;
	}

	/**
	 * Height of the tallest thumbnail, 0 when the row is empty.
	 */
	public final int getNodeHeight()
	{
		int height = 0;
		for(int i = 0; i < group.children.size(); i++)
		{
			int h = group.getChild(i).getNodeHeight();
			if(h > height)
				height = h;
		}
		return height;
	}
}
