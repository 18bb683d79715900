/*
 * List entry for one photo: a wrapped, scrolling caption made of the owner's highlighted name, the
 * photo caption and a grey relative timestamp, above an inactive group holding one AlbumPhotoView.
 * The item height is fixed in the constructor and read back through getIndex. layoutContent places
 * both children, and onStateChanged passes states on to the photo views. With key state 16 active,
 * the item opens the album for the photo's owner.
 */
package unnamed;

import java.util.Hashtable;

public final class PhotoItem extends Toggleable implements IntCallback, Switchable
{
  private boolean selected = false;
  private ScrollingText label;
  private ItemGroup list;
  private int labelHeight;
  private int listHeight;
  private int height;
  private String caption;
  private String albumId;
  private String ownerId;
  private int contentWidth;
  private long timestamp;

  public PhotoItem(final Viewport viewport, final Photo photo, final long current, final Hashtable profiles)
  {
    super(viewport, true);
    ownerId = photo.getOwner();

    // Construct caption
    final FacebookUser profile = (FacebookUser)profiles.get(ownerId);
    // The profiles table needs an entry for the owner id, since the looked-up profile is used
    // without a check.
    caption = profile.getName(true) + ' ' + photo.getCaption();

    caption = CanvasUtil.highlightMatches(caption, new String[]{ profile.getName(true)}, "#515151");
    albumId = (String)photo.values.get("aid");
    // Leaves 22 pixels for margins, 10 of them the left margin used in layoutContent; a 240-pixel
    // owner gives 218.
    contentWidth = owner.width - (10 + 5 + 7);
    labelHeight = listHeight = 0;

    // Append the date string to the caption
    timestamp = photo.getTimestamp();
    final String timestampStr = TimeFormatter.format(timestamp, current);
    caption = caption + " \u001B<font color=\"#939393\">" + timestampStr + '\u001B' + "</font>";

    label = new ScrollingText(owner, caption, Fonts.text, Fonts.text, 0);
    label.setWrapOptions(true, true);
    label.setClipWidth(contentWidth);
    labelHeight = label.getNodeHeight();
    label.setScrollMode(1);
    label.setScrollSteps(2);
    addChild(label);

    list = new ItemGroup(owner);
    list.setActive(false);

    final AlbumPhotoView widget = new AlbumPhotoView(owner, photo.getSrc(), list);
    list.addItem(widget);
    addChild(list);

    ownerId = photo.getOwner();
    listHeight = list.getNodeHeight();
    // The height is 12 pixels of padding plus the caption, plus the picture and 4 pixels of
    // spacing when the picture has height, and never under 50; a 30-pixel caption with an empty
    // group gives 42, raised to 50.
    height = (12 + labelHeight);

    if (listHeight != 0)
    {
      height += listHeight + 4;
    }

    height = Math.max(height, 50);

    setSize(owner.width, height);
  }

  public final void layoutContent(final int paddingHorizontal)
  {
    final int marginLeftX = ((Viewport)owner).minX + 10;
    int currentY = -paddingHorizontal / 2 + 6 + 1;

    if (label != null)
    {
      label.setAnchor(20);
      label.setMargins(marginLeftX << 8, currentY << 8);
    }

    if (list != null)
    {
      int spacing = 0;
      if (labelHeight != 0)
      {
        spacing += labelHeight + 4;
      }

      list.setMargins(marginLeftX << 8, (currentY + spacing) << 8);
    }

    if (label != null)
    {
      // Scroll steps are the number of font lines that fit in the padding less 12 pixels: 100 with
      // a 16-pixel font gives 88/16 = 5.
      label.setScrollSteps((paddingHorizontal - 12) / label.getFont().getHeight());
    }
  }

  public final boolean handleKey(final KeyState ks)
  {
    if (super.handleKey(ks))
    {
      return true;
    }

    if ((ks.isActive(16)) && (albumId != null) && (ownerId != null))
    {
      PageController.getInstance().openPair(albumId, ownerId);

      return true;
    }

    return false;
  }

  public final boolean isSelectable()
  {
    return true;
  }

  public final void onVisibilityChanged(final boolean visible)
  {
    super.onVisibilityChanged(visible);

    if (visible)
    {
      SoftKeyBar.getInstance().setLabels(Language.getString(130), Language.getString(142), Language.getString(115));
    }
  }

  public final int getIndex()
  {
    return height;
  }

  public final void setActive(final boolean active)
  {
    if (active != selected)
    {
      selected = active;
    }
  }

  public final void setIndex(final int index)
  {
  }

  public final void onStateChanged(final int state)
  {
    if (list != null)
    {
      for (int idx = 0; idx < ((Group)list.items).children.size(); ++idx)
      {
        ((AlbumPhotoView)list.items.getChild(idx)).onChanged(state);
      }
    }
  }
}
