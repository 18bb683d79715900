/*
 * Base screen drawn with a tinted backdrop and an optional title bar, each a separate panel that
 * follows the screen. setLayer puts the backdrop one layer below the screen and the title one
 * layer above. layoutChildren opens either panel if it is inactive and moves both to the screen's
 * top-left corner, and release and onDispose release or detach them along with the screen. Showing
 * sets the dirty flag, hiding clears it, and close reports to the one optional listener.
 */
package unnamed;

public abstract class FramedWidget extends AppScreen
{
  private TintPanel frame;
  public boolean dirty = false;
  private TitleBarPanel label;
  public ChangeListener listener = null;

  public FramedWidget(final Viewport viewport, final boolean hasTitle)
  {
    super(viewport, (byte)0);
    final int color = 0xFFFFFF;

    frame = new TintPanel(owner, color);
    // Positions are 8-bit fixed point, hence the shift by 8 from pixels.
    frame.setPosition(((Viewport)owner).minX<<8, ((Viewport)owner).minY<<8);

    if (hasTitle)
    {
      label = new TitleBarPanel(owner);
    }
    else
    {
      label = null;
    }

    int zOrder = 100;

    // Goes through the override below: the backdrop lands on layer 99, the screen on 100 and the
    // title bar, if any, on 101.
    setLayer(zOrder);
    transition = 4;
    exitStyle = 5;
    transitionTime = 400;
  }

  public final void setText(final String text)
  {
    if (label != null)
    {
      label.title = text;

      if (label.titleLabel != null)
      {
        label.titleLabel.setText(text);
      }
    }
  }

  public final int getLabelHeight()
  {
    if (label == null)
    {
      return 0;
    }

    return label.getNodeHeight();
  }

  public void setLayer(final int layer)
  {
    if (frame != null)
    {
      frame.setLayer(layer - 1);
    }

    super.setLayer(layer);

    if (label != null)
    {
      label.setLayer(layer + 1);
    }
  }

  protected final void fireChanged(final boolean isVisible)
  {
    if (listener != null)
    {
      listener.onChanged(this, isVisible);
    }
  }

  // Other name of fireChanged (PhotoPage and CommentScreen go back with it)
  public void close(final boolean isVisible)
  {
    fireChanged(isVisible);
  }

  public void setDirty(final boolean dirty)
  {
    this.dirty = dirty;
  }

  public void release()
  {
    frame.release();

    if (label != null)
    {
      label.release();
    }

    super.release();
  }

  public final void onShow()
  {
    setDirty(true);
    super.onShow();
  }

  public void onHide()
  {
    setDirty(false);
    super.onHide();
  }

  protected void onDispose()
  {
    frame.detach();

    if (label != null)
    {
      label.detach();
    }

    super.onDispose();
  }

  public void layoutChildren()
  {
    super.layoutChildren();

    // The frame and the title bar are panels of their own
    if (frame != null && !frame.isActive())
    {
      frame.open();
    }

    if (label != null && !label.isActive())
    {
      label.open();
    }

    if (frame != null)
    {
      // x and y are the screen centre in fixed point; on a 240x320 owner the panels move back by
      // 120<<8 and 160<<8 to reach the top-left.
      frame.setPosition(x - ((owner.width / 2)<<8), y - (((Viewport)owner).height / 2<<8));
    }

    if (label != null)
    {
      label.setPosition(x - ((owner.width / 2)<<8), y - (((Viewport)owner).height / 2<<8));
    }
  }
}
