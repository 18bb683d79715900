/*
 * Wraps one ScrollingText in a row widget sized to the text width plus 80 pixels and the text
 * height plus 12. All three public text fields refer to that one object. An active row with
 * selectable text opens the selected text as a URL when key 16 is released after being held.
 */
package unnamed;

import com.sonyericsson.fb.FbMIDlet;

public final class TextRow extends BaseWidget
{
    public ScrollingText itemList;
    // Same object as itemList
    public ScrollingText textBox;
    /**
     * Also refers to itemList.
     */
    public ScrollingText textLayout;
    /**
     * Set while key 16 is held, so the open action runs once on release.
     */
    private boolean wasPressed = false;

    public TextRow(Viewport viewport, String label, TextFont headerFont, TextFont footerFont)
    {
        this(viewport, label, headerFont, footerFont, viewport.width, false);
    }

    public TextRow(Viewport viewport, String label, TextFont headerFont, TextFont footerFont, int width, boolean isMultiLine)
    {
        super(viewport);

        itemList = new ScrollingText(this.viewport, label, headerFont, footerFont, 0);
        textBox = itemList;
        textLayout = itemList;
        itemList.setScrollMode(2);
        addChild(itemList);
        itemList.setClipWidth(width);
        itemList.setWrap(isMultiLine);
        // Adds 8 + 64 + 8 = 80 pixels to the width and 12 to the text height.
        setSize(width + (8 + 64 + 8), itemList.getNodeHeight() + 12);
    }

    public TextRow(Viewport viewport, String str, TextFont titleFont, TextFont bodyFont, int scrollOffset, int width, boolean isMultiLine)
    {
        this(viewport, str, titleFont, bodyFont, width, isMultiLine);

        itemList.setAnchor(6);
        // + binds before <<, so minX plus scrollOffset is shifted into 24.8 as a whole: 4 + 10
        // gives 14 << 8 = 3584.
        itemList.setMargins(((Viewport) this.viewport).minX + scrollOffset << 8, 0);
    }

    /**
     * Forwards the value to setTextColor.
     */
    public final void setScrollOffset(int i)
    {
        itemList.setTextColor(i);
    }

    /**
     * Holding key 16 starts the selection in its pressed form; releasing it opens the first
     * selected text and exits the application when openUrl returns true. Any failure is swallowed,
     * and the key still counts as consumed.
     */
    public final boolean handleKeyEvent(KeyState keyState)
    {
        if (isActive() && itemList.getSelectionCount() > 0)
        {
            if (keyState.isActive(16))
            {
                itemList.beginSelection(true);
                wasPressed = true;
            }
            else if (!keyState.hasPressed(16) && wasPressed)
            {
                itemList.beginSelection(false);
                wasPressed = false;
                try
                {
                    String t = itemList.getSelectedText(0);

                    if (((AppMidlet) FbMIDlet.getInstance()).openUrl(t))
                        ((AppMidlet) FbMIDlet.getInstance()).exit();
                }
                catch (Throwable ex)
                {
                }
                return true;
            }
        }

        return false;
    }

    public final boolean handleKey(KeyState keyState)
    {
        return handleKeyEvent(keyState);
    }

    public final boolean hasItems()
    {
        if (itemList.getSelectionCount() <= 0)
            return false;
        return true;
    }

    /**
     * Activating starts the selection unpressed; deactivating clears it.
     */
    public final void setActive(boolean active)
    {
        super.setActive(active);

        if (active)
        {
            itemList.beginSelection(false);
        }
        else
        {
            itemList.clearSelection();
        }
    }

    /**
     * Forwards to setAnchor.
     */
    public final void setColumns(int column)
    {
        itemList.setAnchor(column);
    }

    public final void setLabel(String str)
    {
        itemList.setText(str);
    }

    public final void setText(String str)
    {
        setLabel(str);
    }

    // Position of the row (24.8), like setMargins
    public final void setColumns(int x, int y)
    {
        setMargins(x, y);
    }

    public final void setRange(int x, int y)
    {
        setMargins(x, y);
    }

    public final int getContentHeight()
    {
        return getNodeHeight();
    }

    public final void setWidth(int i)
    {
        itemList.setClipWidth(i);
    }

    /**
     * Forwards to setAlignment.
     */
    public final void setTextSize(int i)
    {
        itemList.setAlignment(i);
    }
}
