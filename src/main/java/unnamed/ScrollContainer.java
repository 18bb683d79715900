/*
 * Screen holding a TabBarView whose entries map ids to Pages, over a page background panel.
 * setLayer and setOffset pass layers and start heights to every LayeredPage, while layout, input,
 * highlighting and refresh act on the selected page only. Showing resets the selection and
 * schedules a SelectionTask with the saved index. focusCurrent sets the pending task's visible and
 * enabled flags and forgets it, and it also runs on hide.
 */
package unnamed;

public abstract class ScrollContainer extends AppScreen
{
  public SelectableList items = null;
  private PageBackgroundPanel frame;
  public ChangeListener listener;
  private int offset;
  public int savedIndex;
  private PeriodicTask task;

  public ScrollContainer(final Viewport viewport, final int layer)
  {
    super(viewport);
    listener = null;
    setVisible(false);
    savedIndex = 0;
    task = null;
    frame = new PageBackgroundPanel(owner, layer);
    animated = PageController.getInstance().isAnimationEnabled();
    items = new TabBarView(owner, this);
    items.setVisible(false);
    setOffset(0);
    addChild(items);

    // Yields this stack: the background at layer, the pages at layer+1 and this container at
    // layer+2.
    setLayer(layer + 2);
  }

  public final void setLayer(final int layer)
  {
    if (items != null)
    {
      for (int idx = 0; idx < items.getItemCount(); ++idx)
      {
        final int id = items.getIdAt(idx);
        final Page panel = items.getActionAt(id);

        if ((panel != null) && (panel instanceof LayeredPage))
        {
          ((LayeredPage)panel).setLayer(layer - 1);
        }
      }
    }

    if (frame != null)
    {
      frame.setLayer(layer - 2);
    }

    super.setLayer(layer);
  }

  public final void setOffset(final int panelOffset)
  {
    offset = panelOffset;

    // Positions are 8-bit fixed point, hence the shifts.
    items.setPosition(owner.minX<<8, (owner.minY + offset)<<8);

    // Pages start just below the list; an offset of 30 and a 20-pixel list give 50.
    int currentY = offset + items.getNodeHeight();

    for (int idx = 0; idx < items.getItemCount(); ++idx)
    {
      final int id = items.getIdAt(idx);
      final Page panel = items.getActionAt(id);

      if ((panel != null) && (panel instanceof LayeredPage))
      {
        ((LayeredPage)panel).layoutForHeight(currentY);
      }
    }
  }

  public final int getContentHeight()
  {
    return offset + items.getNodeHeight();
  }

  public final int getOffset()
  {
    return offset;
  }

  // Top of the tab pages, in pixels from the top of the screen
  public final int getMenuX()
  {
    return getContentHeight();
  }

  public final int getMenuY()
  {
    return getContentHeight() + 1;
  }

  public void handleKey(final KeyState ks)
  {
    // Key 2097152 opens the main menu over this screen. Key 8388608 is released and ticked on the
    // key state before the listener hears fireChanged(false). Any other key goes to the list.
    if (ks.isActive(2097152))
    {
      MainMenu.getInstance().showOver(this);
    }
    else if (ks.isActive(8388608))
    {
      ks.release(8388608);
      ks.tick();
      fireChanged(false);
    }
    else
    {
      items.handleKey(ks);
    }
  }

  public void setVisible(final boolean visible)
  {
    super.setVisible(visible);
    if (items != null)
    {
      items.setVisible(visible);
    }
  }

  public void release()
  {
    frame.release();
    items.startSelected();
    activateCurrent();
    super.release();
  }

  public void onShow()
  {
    items.startSelected();
    super.onShow();

    final int index = savedIndex;

    // Only a saved index of 0 or less makes the list selectable here; otherwise it stays
    // unselectable, and the index is handed to the SelectionTask below.
    if (index <= 0)
    {
      setSelectable(true);
    }

    // Settles any task left from an earlier show before a new one replaces the field.
    focusCurrent();

    task = new SelectionTask(this, owner, index);

    getScheduler().schedule(task, null);
  }

  public void focusCurrent()
  {
    if (task != null)
    {
      task.visible = true;
      task.enabled = true;
      task = null;
    }
  }

  public void onHide()
  {
    focusCurrent();
    setSelectable(false);
    super.onHide();
  }

  protected void setSelectable(final boolean selectable)
  {
    items.setSelectable(selectable);
  }

  protected final void onDispose()
  {
    frame.cancelTask();
    items.stopSelected();
    super.onDispose();
  }

  public void focusFirst()
  {
    final Page action = items.getActionAt(items.getSelectedId());

    if (action != null)
    {
      action.clear();
    }
  }

  public final boolean isCurrentReady()
  {
    // Needs a page for the selected id.
    return items.getActionAt(items.getSelectedId()).isValid();
  }

  public void activateCurrent()
  {
    items.activateSelected();
  }

  // Refresh: the shown tab loads its content again
  public void repaint()
  {
    if (isCurrentReady())
    {
      focusFirst();
    }
    super.repaint();
  }

  public final void layoutChildren()
  {
    super.layoutChildren();

    if (!frame.isActive())
    {
      frame.open();
    }

    // Moves the background's corner to the screen's top-left; on a 240x320 owner that is 120<<8
    // and 160<<8 back from the centre.
    frame.setPosition(x - ((owner.width / 2)<<8), y - (owner.height / 2<<8));

    final int index = items.getSelectedId();
    final Page action = items.getActionAt(index);

    if ((action != null) && (action instanceof LayoutNode))
    {
      action.setPosition(x, y);
    }
  }

  public void onDetach()
  {
    items.release(true);
    super.onDetach();
  }

  public void fireChanged(final boolean direction)
  {
    if (listener != null)
    {
      listener.onChanged(this, direction);
    }
  }

  public final void setActive(final boolean focus)
  {
    super.setActive(focus);

    if (items != null)
    {
      final int index = items.getSelectedId();
      final Page action = items.getActionAt(index);

      // Input on the selected page follows this container's focus; FocusWrapper looks for such an
      // input-enabled Panel among its ancestors before taking focus.
      if ((action != null) && (action instanceof Panel))
      {
        action.setInputEnabled(focus);
      }
    }
  }

  public final void setHighlighted(final boolean highlight)
  {
    super.setHighlighted(highlight);

    final int index = items.getSelectedId();
    final Page action = items.getActionAt(index);

    if (action != null)
    {
      action.setHighlighted(highlight);
    }
  }
}
