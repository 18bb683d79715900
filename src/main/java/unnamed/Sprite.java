/*
 * A positioned, anchored drawable node that turns its fixed-point layout position into screen
 * pixels. handleEvent computes screenX and screenY from the absolute position, either relative to
 * the owner's centre or to a scrolled view state. The anchor bits shift that point by half or all
 * of the node's size. isOnScreen tests the result against the owner's bounds. The frame index is
 * mapped through a table that setFrameCount builds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite extends LayoutNode
{
  public int frame;
  private int[] frameIndices;
  public int screenX;
  public int screenY;
  /**
   * Defaults to HCENTER|VCENTER, which centres the sprite on its position.
   */
  private int anchor = 3;
  
  public Sprite(Viewport owner)
  {
    super(owner);
  }
  
  public final void handleEvent(ViewState state)
  {
    // A terminated node is placed relative to the owner's centre, ignoring the view's scroll.
    // Otherwise the view state's x and y are subtracted before the 8-bit shift, and its own centre
    // is added.
    if (isTerminated())
    {
      screenX = ((getAbsoluteX() >> 8) + owner.halfWidth - anchorOffsetX());
      screenY = ((getAbsoluteY() >> 8) + owner.halfHeight - anchorOffsetY());
    }
    else
    {
      screenX = ((getAbsoluteX() - state.x >> 8) + state.centerX - anchorOffsetX());
      screenY = ((getAbsoluteY() - state.y >> 8) + state.centerY - anchorOffsetY());
    }
  }
  
  public final void setAnchor(int anchor)
  {
    this.anchor = anchor;
    owner.markDirty();
  }
  
  // Other names of setAnchor used by the rows (setDepth and setLayer: the
  // bars and rows pass Graphics anchors, 20 = TOP | LEFT)
  public final void setDepth(int anchor)
  {
    setAnchor(anchor);
  }
  
  public final void setLayer(int anchor)
  {
    setAnchor(anchor);
  }
  
  public final int anchorOffsetX()
  {
    // HCENTER is tested before RIGHT, so an anchor with both bits set is centred. Without either
    // bit the offset is 0, meaning left-aligned.
    if ((anchor & Graphics.HCENTER) != 0) return getNodeWidth() >> 1;
    if ((anchor & Graphics.RIGHT) != 0) return getNodeWidth();
    return 0;
  }
  
  public final int anchorOffsetY()
  {
    if ((anchor & Graphics.VCENTER) != 0) return getNodeHeight() >> 1;
    if ((anchor & Graphics.BOTTOM) != 0) return getNodeHeight();
    return 0;
  }
  
  public final boolean isOnScreen()
  {
    // False only when the sprite lies wholly past an edge. A sprite partly inside counts as on
    // screen.
    if ((screenX >= owner.width) || 
      (screenY >= owner.height) || 
      (screenX + getNodeWidth() < 0) || 
      (screenY + getNodeHeight() < 0)) return false;
    return true;
  }
  
  public final int currentFrame()
  {
    // The table is built only by setFrameCount, so it must be called before this.
    return frameIndices[frame];
  }
  
  public final void setFrameCount(int total)
  {
    // Builds the identity table 0..total-1 and rewinds to frame 0.
    int[] index = new int[total];
    for (int i = 0; i < index.length; i++)
    {
      index[i] = i;
    }
    
    frameIndices = index;
    
    frame = 0;
    
    owner.markDirty();
  }
}
