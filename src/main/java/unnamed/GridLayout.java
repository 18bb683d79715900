package unnamed;

/**
 * An {@link ItemLayout} that lays items out side by side in rows of
 * {@code columns} cells.
 */
public final class GridLayout implements ItemLayout {
  private int layoutMode;
  private int columns;
  private int rowHeight, spacing;
  private int itemSize;

  /**
   * Constructs a new {@link GridLayout} with cells of {@code itemWidth} and
   * rows of {@code itemHeight}.
   */
  public GridLayout(int itemWidth, int itemHeight) {
    this.layoutMode = 1;
    this.columns = 2;
    this.rowHeight = itemHeight;
    this.itemSize = itemWidth;
    this.spacing = 10;
  }

  /**
   * Lays out the items of the given row symmetrically around the center,
   * working outwards from the middle.
   */
  private void layoutRange(int startIndex, int endIndex, int rowIndex,
      ItemHost items) {
    // Items are centred on the row. With itemSize 40 and spacing 10, an even count puts the middle
    // pair at -25 and +25, then -75 and +75. An odd count puts the middle item at 0 and its
    // neighbours at -50 and +50.
    int numItems = endIndex - startIndex + 1;
    boolean even = (numItems % 2 == 0);
    int currentRow = getRowCount(items);
    int FIRST, LAST;
    int FIRST_OFFSET, LAST_OFFSET;
    if (even) {
      FIRST = numItems / 2 - 1;
      LAST = numItems / 2;
      FIRST_OFFSET = -(spacing / 2 + itemSize / 2);
      LAST_OFFSET = spacing / 2 + itemSize / 2;
    } else {
      int middle = numItems / 2;
      FIRST = middle - 1;
      LAST = middle + 1;
      FIRST_OFFSET = -(itemSize + spacing);
      LAST_OFFSET = itemSize + spacing;
      // Items are fetched as rowIndex * columns plus their place in the row, so startIndex must be
      // the first index of row rowIndex.
      placeCell(items.getItem(middle + (rowIndex * columns)), 0, rowIndex);
    }
    while (FIRST >= 0) {
      ListRow item = items.getItem(FIRST + (rowIndex * columns));
      placeCell(item, FIRST_OFFSET, rowIndex);
      item = items.getItem(LAST + (rowIndex * columns));
      placeCell(item, LAST_OFFSET, rowIndex);
      --FIRST;
      ++LAST;
      FIRST_OFFSET -= itemSize + spacing;
      LAST_OFFSET += itemSize + spacing;
    }
  }

  /**
   * Places a single "cell" at the given offset relative to the anchor (0,0)
   */
  private void placeCell(ListRow item, int x, int y) {
    final int OFFSET = 0;
    // y is the vertical centre of the row. For example, row 2 with rowHeight 30 gives 75.
    y = OFFSET + y * rowHeight + rowHeight / 2;

    if (item.getAllChildren() != null) {
      // Margins are passed shifted left by 8, the same scale ItemStrip uses.
      item.getAllChildren().setMargins(x << 8, y << 8);
    }

    item.getItem().setMargins(x << 8, y << 8);
  }

  /**
   * Returns the number of rows in the given {@link ItemHost}.
   */
  private int getRowCount(ItemHost items) {
    // getSelectedIndex() is treated as the item count here. The division rounds up, so 5 items in
    // 2 columns give 3 rows.
    if (items.getSelectedIndex() % columns == 0) {
      return items.getSelectedIndex() / columns;
    } else {
      return items.getSelectedIndex() / columns + 1;
    }
  }

  /**
   * Returns the row of the current position in the given {@link ItemHost}.
   */
  private int getCurrentRow(ItemHost items) {
    // getCount() is treated as the selected position, and its row is that position divided by
    // columns.
    return items.getCount() / columns;
  }

  /**
   * Lays out the last row of {@code items}.
   */
  public void layoutLastRow(ItemHost items) {
    // Get the last row
    int lastCount = items.getSelectedIndex() % columns;
    int currentRow;
    // A remainder of 0 means the last row is full. For example, 6 items in 2 columns give start 4,
    // end 5 and row 2.
    if (lastCount == 0) {
      lastCount = columns;
      currentRow = (items.getSelectedIndex() / columns) - 1;
    } else {
      currentRow = items.getSelectedIndex() / columns;
    }

    int start = items.getSelectedIndex() - lastCount;
    int end = items.getSelectedIndex() - 1;

    // Layout by layout mode
    switch (layoutMode) {
    case 1:
      layoutRange(start, end, currentRow, items);
      break;

    default:
      break;
    }
  }

  public void layoutAll(ItemHost items) {
    int start = 0;
    int currentRow = 0;

    // Rows hold columns items each, and only the last row may be shorter. For example, 5 items in
    // 2 columns give [0,1], [2,3] and [4].
    while (start < items.getSelectedIndex()) {
      int end = start + columns - 1;

      if (end >= items.getSelectedIndex()) {
        end = items.getSelectedIndex() - 1;
      }

      // Layout by layout mode
      switch (layoutMode) {
      case 1:
        layoutRange(start, end, currentRow, items);
        break;

      default:
        break;
      }

      start = end + 1;
      ++currentRow;
    }
  }

  public boolean handleKeyEvent(KeyState e, ItemHost parent) {
    // Keys 1 and 2 are not moved here. The host's enabled or visible state is returned instead.
    if (e.isActive(1)) {
      return parent.isEnabled();
    } else if (e.isActive(2)) {
      return parent.isVisible();
    }

    // Move the selection one row down or up
    if (getRowCount(parent) > 0) {
      if (e.isActive(8)) {
        // Only move down when the current row is not the last
        if (getCurrentRow(parent) < (getRowCount(parent) - 1)) {
          int next = parent.getCount() + columns;

          // Moving down into a shorter last row clamps to the last item.
          if (next >= parent.getSelectedIndex()) {
            next = parent.getSelectedIndex() - 1;
          }

          parent.setFlag(next, false);
        }
      } else if (e.isActive(4)) {
        // Only move up when the current row is not the first
        if (getCurrentRow(parent) > 0) {
          parent.setFlag(parent.getCount() - columns, false);

          return true;
        }
      }
    }

    return false;
  }
}
