package unnamed;

public class LineLayout implements Layouter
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
  public final void layoutAll(Items items)
  {
    for (int i = 0; i < items.getCount(); i++)
    {
      Item3 item = items.getItem(i);
      int y;
      
      if (i == 0)
      {
        y = item.getHeight2() / 2;
        y <<= 8;
      }
      else
      {
        Item3 previous = items.getItem(i - 1);
        
        y = previous.getSelectedIndex().targetY;
        y += previous.getHeight2() / 2 + item.getHeight2() / 2 + gap << 8;
      }
      
      placeItem(item, y);
    }
  }
  
  public final void layoutLast(Items items)
  {
    int y = 0;
    Item3 item = null;
    
    if (items.getCount() == 1)
    {
      item = items.getItem(0);
      y = item.getHeight2() / 2;
      y <<= 8;
    }
    else
    {
      Item3 previous = items.getItem(items.getCount() - 2);
      item = items.getItem(items.getCount() - 1);
      y = previous.getSelectedIndex().targetY;
      y += previous.getHeight2() / 2 + item.getHeight2() / 2 + gap << 8;
    }
    
    placeItem(item, y);
  }
  
  private static void placeItem(Item3 item, int y)
  {
    if (item.getParentItem() != null)
    {
      item.getParentItem().setMargins(((LayoutNode)item.getParentItem()).marginX, y);
    }
    
    item.getSelectedIndex().setMargins(((LayoutNode)item.getSelectedIndex()).marginX, y);
  }
  
  public boolean accepts(KeyState keys, Items items)
  {
    if (keys.isActive(4))
    {
      return items.isEnabled();
    }
    
    if (keys.isActive(8))
    {
      return items.getHeight2();
    }
    
    return false;
  }
}
