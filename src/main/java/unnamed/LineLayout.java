/*
 * Stacks list rows vertically in 8-bit fixed point, each row centred one gap below the previous
 * row's centre. layoutAll places every item up to the host's count, while layoutLastRow places
 * only the newest item against the one before it. Both write the result into the row's item
 * margins and, when present, its children's margins.
 */
package unnamed;

public class LineLayout implements ItemLayout
{
  private int gap;
  
  public LineLayout()
  {
    this(0);
  }
  
  public LineLayout(int g)
  {
    gap = g;
  }
  
  // Positions are fixed point with 8 fractional bits.
  public final void layoutAll(ItemHost items)
  {
    // Items are placed in index order because each y is read from the previous item's margin,
    // which must already be set.
    for (int i = 0; i < items.getSelectedIndex(); i++)
    {
      ListRow item = items.getItem(i);
      int y;
      
      // The first row's centre sits half its height below the top. For example, height 30 gives 15
      // << 8 = 3840.
      if (i == 0)
      {
        y = item.getNodeHeight() / 2;
        y <<= 8;
      }
      else
      {
        ListRow previous = items.getItem(i - 1);
        
        y = previous.getItem().marginY;
        // The shift binds after the additions, so y is the previous centre plus half of each
        // height plus the gap, all in fixed point. For example, the previous centre 3840, heights
        // 30 and 20, and gap 2 give 3840 + (15+10+2)*256 = 10752.
        y += previous.getNodeHeight() / 2 + item.getNodeHeight() / 2 + gap << 8;
      }
      
      placeItem(item, y);
    }
  }
  
  public final void layoutLastRow(ItemHost items)
  {
    int y = 0;
    ListRow item = null;
    
    // A count of 1 means the only row is the first, placed as in layoutAll. Otherwise the newest
    // row, count - 1, is placed against row count - 2.
    if (items.getSelectedIndex() == 1)
    {
      item = items.getItem(0);
      y = item.getNodeHeight() / 2;
      y <<= 8;
    }
    else
    {
      ListRow previous = items.getItem(items.getSelectedIndex() - 2);
      item = items.getItem(items.getSelectedIndex() - 1);
      y = previous.getItem().marginY;
      y += previous.getNodeHeight() / 2 + item.getNodeHeight() / 2 + gap << 8;
    }
    
    placeItem(item, y);
  }
  
  private static void placeItem(ListRow item, int y)
  {
    // Only the vertical margin changes. The current x margin of the children and the item is kept.
    if (item.getAllChildren() != null)
    {
      item.getAllChildren().setMargins(item.getAllChildren().marginX, y);
    }
    
    item.getItem().setMargins(item.getItem().marginX, y);
  }
  
  public boolean handleKeyEvent(KeyState keys, ItemHost items)
  {
    // Key bits 4 and 8 return the host's isEnabled and isVisible results. Every other key reports
    // false.
    if (keys.isActive(4))
    {
      return items.isEnabled();
    }
    
    if (keys.isActive(8))
    {
      return items.isVisible();
    }
    
    return false;
  }
}
