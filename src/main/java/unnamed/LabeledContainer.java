/*
 * Scroll container with a ProfileBar title above its tab list. The list and pages are pushed down
 * by the title's height through setOffset, and layoutTitle re-measures the title after a refresh,
 * moving them only when the height changed. The container listens to its own list, sets the
 * title's menu visibility to the list's empty flag, and unregisters on detach.
 */
package unnamed;

public abstract class LabeledContainer extends ScrollContainer implements ListStateListener
{
  public ProfileBar title = null;
  private int titleHeight;

  public LabeledContainer(final Viewport viewport, final int frameColor, final String titleText, final int layer)
  {
    super(viewport, layer);

    title = new ProfileBar(viewport, getScheduler(), titleText);
    title.setVisible(false);
    title.setPosition(viewport.minX<<8, viewport.minY<<8, layer + 1);
    addChild(title);

    titleHeight = title.getNodeHeight();

    setOffset(titleHeight);

    // The indexOf check prevents a second registration.
    if (items.listeners.indexOf(this) < 0)
    {
      items.listeners.addElement(this);
    }
  }

  public final void layoutTitle()
  {
    title.refresh();

    if (title.getNodeHeight() != titleHeight)
    {
      titleHeight = title.getNodeHeight();
      setOffset(titleHeight);
    }
  }

  public final void setVisible(final boolean visible)
  {
    super.setVisible(visible);

    if (title != null)
    {
      title.setVisible(visible);
    }
  }

  public void setSelectable(final boolean selectable)
  {
    super.setSelectable(selectable);
    title.setActive(selectable);
  }

  public final void onDetach()
  {
    if (items != null)
    {
      items.listeners.removeElement(this);
    }

    super.onDetach();
  }

  public final void setTitleVisible(final boolean visible)
  {
    if (title != null)
    {
      title.setMenuVisible(visible);
    }
  }

  public final void onActionEmptyChanged(final boolean empty)
  {
    setTitleVisible(empty);
  }
}
