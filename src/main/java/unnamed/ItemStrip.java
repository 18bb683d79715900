package unnamed;

/**
 * Wraps an {@link ItemList} and lays its items out in a vertical column
 * around the selected item.
 */
public final class ItemStrip implements ItemHost, Paintable, ItemLayout {
  /**
   * refresh() sets this to null. After that only paint() and relayout() check for null.
   */
  public ItemList layout;
  public int viewWidth, viewHeight;

  public ItemStrip(Viewport view, TaskScheduler scheduler) {
    this.layout = new ItemList(view, this, scheduler);
    layout.setPainter(this);
    viewWidth = 100;
    viewHeight = 206;
  }

  /**
   * Places the item at {@code selectedIndex} at the given offset and
   * subsequently lays out all other items relative to it.
   */
  private void positionItems(int selectedIndex, int offset) {
    // set offset of "selected" item
    setItemPosition(layout.getItem(selectedIndex), offset);
    // lay out prior items
    for (int index = selectedIndex - 1; index >= 0; --index) {
      // Earlier items stack upward from the selected one. Each offset is the neighbour's offset
      // minus half of each height, shifted by 8. For example, heights 20 and 30 with the neighbour
      // at 0 give -6400.
      ListRow next = layout.getItem(index+1);
      ListRow item = layout.getItem(index);
      int itemOffset = next.getItem().marginY -
          (((next.getItem().getNodeHeight() / 2) + (item.getItem().getNodeHeight() / 2)) << 8);
      setItemPosition(layout.getItem(index), itemOffset);
    }
    // lay out proceeding items
    for (int index = selectedIndex + 1; index < layout.entries.size(); ++index) {
      // Later items mirror this and stack downward.
      ListRow prev = layout.getItem(index-1);
      ListRow item = layout.getItem(index);
      int itemOffset = prev.getItem().marginY +
          (((prev.getItem().getNodeHeight() / 2) + (item.getItem().getNodeHeight() / 2)) << 8);
      setItemPosition(layout.getItem(index), itemOffset);
    }
  }

  /**
   * Sets the coordinates of the specified item and child group.
   */
  private static void setItemPosition(ListRow item, int yOffset) {
    item.getItem().setMargins(0, yOffset);
    if (item.getAllChildren() != null) {
      item.getAllChildren().setMargins(0, yOffset);
    }
  }

  /**
   * Lays the items out starting from the first one.
   */
  public void scrollToStart() {
    // Half of viewWidth is used as the vertical half-extent. With height 20, the first item's
    // centre lands at -40 << 8, so its top edge is at -50.
    positionItems(0,
        (-viewWidth / 2 + layout.getItem(0).getNodeHeight() / 2) << 8);
  }

  /**
   * Called to realign the list to the currently selected item.
   */
  public void adjustScroll(boolean instant) {
    // These are the top edge of the first item and the bottom edge of the last, so the list must
    // not be empty.
    final int firstOffset = layout.getItem(0).getItem().marginY -
        (layout.getItem(0).getNodeHeight() / 2 << 8);
    final int lastOffset = layout.getItem(layout.entries.size() - 1).getItem().marginY +
        (layout.getItem(layout.entries.size() - 1).getItem().getNodeHeight() / 2 << 8);
    final int currentDelta = layout.focusedItem.getItem().marginY - firstOffset;
    final int slideDelta = lastOffset - layout.focusedItem.getItem().marginY;
    int initialOffset = 0;
    // Near the top, the list's top edge is pinned at -viewWidth/2. Near the bottom, its bottom
    // edge is pinned at +viewWidth/2. Otherwise the selected item is centred at 0. For example,
    // viewWidth 100 and a delta of 30 << 8 give -20 << 8.
    if (currentDelta < viewWidth / 2 << 8) {
      initialOffset = -viewWidth / 2 << 8;
      initialOffset += currentDelta;
    } else if (slideDelta < viewWidth / 2 << 8) {
      initialOffset = viewWidth / 2 << 8;
      initialOffset -= slideDelta;
    }
    positionItems(layout.selectedIndex, initialOffset);
  }

  public void addItem(ListRow item) {
    layout.addItem(item);
  }

  public Group getParentItem() {
    return layout.owner;
  }

  public void refresh() {
    layout.refresh();
    layout = null;
  }

  public ListRow getItem(int index) {
    return layout.getItem(index);
  }

  /**
   * Both names are swapped: getCount returns the selected index and getSelectedIndex returns the
   * entry count. GridLayout relies on this.
   */
  public int getCount() {
    return layout.selectedIndex;
  }

  public int getSelectedIndex() {
    return layout.entries.size();
  }

  public boolean isVisible() {
    return layout.isVisible();
  }

  public boolean isEnabled() {
    return layout.isEnabled();
  }

  public void setFlag(int flags, boolean state) {
    layout.setFlag(flags, state);
  }

  public boolean handleKey(KeyState e) {
    return layout.handleKey(e);
  }

  public void setChild(ImageGridView image) {
    layout.setChild(image);
  }

  public boolean handleKeyEvent(KeyState e, ItemHost host) {
    // Keys 4 and 8 report the list's enabled or visible state and never move items here.
    if (e.isActive(4)) {
      return layout.isEnabled();
    } else if (e.isActive(8)) {
      return layout.isVisible();
    } else {
      return false;
    }
  }

  public void layoutAll(ItemHost host) {}

  // Selection moved: keep the selected item in view
  public void paint() {
    // A negative selectedIndex means nothing is selected, so nothing is moved.
    if (layout != null && layout.selectedIndex >= 0) {
      adjustScroll(false);
    }
  }

  // Items changed: lay them out from the first one
  public void relayout() {
    if (layout != null && !layout.entries.isEmpty()) {
      if (layout.selectedIndex >= 0) {
        adjustScroll(false);
      } else {
        scrollToStart();
      }
    }
  }

  public void layoutLastRow(ItemHost host) {}
}
