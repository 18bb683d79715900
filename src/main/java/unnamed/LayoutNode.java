package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A node of the scene graph: an offset (24.8 fixed point) relative to its
 * parent, a depth, visibility and the paint chain.
 */
public abstract class LayoutNode
{
	// Viewport that owns the node; viewport is the same object
	public Viewport owner;
	public Viewport viewport;

	public LayoutNode parent;

	// Offset relative to the parent, 24.8 fixed point
	public int marginX;
	public int marginY;
	public int marginZ;

	// Same values as marginX/marginY
	public int x;
	public int y;
	public int targetX;
	public int targetY;

	public boolean visible = true;

	private boolean active;
	private boolean highlighted;
	private boolean terminated;
	private int nodeWidth;
	private int nodeHeight;

	public LayoutNode(Viewport owner)
	{
		this.owner = owner;
		this.viewport = owner;
	}

	public final Viewport getOwner()
	{
		return owner;
	}

	public void setParent(LayoutNode parent)
	{
		this.parent = parent;
	}

	// Position ----------------------------------------------------------------

	public final void setMargins(int x, int y)
	{
		marginX = x;
		marginY = y;
		this.x = x;
		this.y = y;
		targetX = x;
		targetY = y;
		owner.markDirty();
	}

	public final void setPosition(int x, int y)
	{
		setMargins(x, y);
	}

	public final void moveTo(int x, int y)
	{
		setMargins(x, y);
	}

	public final void setOffset(int x, int y)
	{
		setMargins(x, y);
	}

	public final void setScrollOffset(int x, int y)
	{
		setMargins(x, y);
	}

	/**
	 * Depth is stored before setMargins, so its single markDirty covers both.
	 */
	public final void setMargins3D(int x, int y, int z)
	{
		marginZ = z;
		setMargins(x, y);
	}

	public final void setPosition3D(int x, int y, int z)
	{
		setMargins3D(x, y, z);
	}

	public final int getY()
	{
		return marginY;
	}

	/**
	 * Sums the margins up the parent chain, so the result stays 24.8; a node without a parent
	 * returns its own margin.
	 */
	public final int getAbsoluteX()
	{
		return (parent == null ? 0 : parent.getAbsoluteX()) + marginX;
	}

	public final int getAbsoluteY()
	{
		return (parent == null ? 0 : parent.getAbsoluteY()) + marginY;
	}

	// Depth -------------------------------------------------------------------

	// The depth of a group; on a sprite this name and setLayer set the anchor (see Sprite)
	public void setDepth(int z)
	{
		setZOrderDepth(z);
	}

	public final void setZOrderDepth(int z)
	{
		marginZ = z;
		owner.markDirty();
	}

	public void setLayer(int z)
	{
		setZOrderDepth(z);
	}

	public final int getAbsoluteZ()
	{
		return (parent == null ? 0 : parent.getAbsoluteZ()) + marginZ;
	}

	// Size --------------------------------------------------------------------

	public void setSize(int width, int height)
	{
		nodeWidth = width;
		nodeHeight = height;
		owner.markDirty();
	}

	public int getNodeWidth()
	{
		return nodeWidth;
	}

	public int getNodeHeight()
	{
		return nodeHeight;
	}

	/**
	 * Goes through getNodeWidth, so an overriding subclass is seen here too.
	 */
	public int getWidth()
	{
		return getNodeWidth();
	}

	public int getHeight()
	{
		return getNodeHeight();
	}

	// State -------------------------------------------------------------------

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
		owner.markDirty();
	}

	// Pins the node (and its children) to the screen, ignoring the scroll
	public final void terminate()
	{
		terminated = true;
		owner.markDirty();
	}

	/**
	 * terminated is private and never reset, so once this node or an ancestor is pinned, it stays
	 * pinned.
	 */
	public final boolean isTerminated()
	{
		return terminated || (parent != null && parent.isTerminated());
	}

	public void setActive(boolean active)
	{
		this.active = active;
		owner.markDirty();
	}

	public boolean isActive()
	{
		return active;
	}

	public void setHighlighted(boolean highlighted)
	{
		this.highlighted = highlighted;
		owner.markDirty();
	}

	public boolean isHighlighted()
	{
		return highlighted;
	}

	// Paint chain -------------------------------------------------------------

	public abstract void paint(Graphics g);

	// Works out the screen coordinates before paint
	public abstract void handleEvent(ViewState state);

	// Per-frame update
	public void onLayoutChanged()
	{
	}

	public void release()
	{
	}
}
