/*
 * Keeps a text editor's effective focus tied to its surroundings. The requested focus is stored,
 * and the superclass gets it only while an ancestor Panel has input enabled, which is rechecked on
 * each set and before every paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FocusWrapper extends TextEditor
{
  private boolean focused = false;

  public FocusWrapper(final Viewport viewport, final TextFont primary, final TextFont fallback, final int color, final int width)
  {
    super(viewport, primary, fallback, color, width);
  }

  public final void setFocused(final boolean focused)
  {
    this.focused = focused;
    super.setFocused(this.focused && isInVisiblePanel());
  }

  public final void paint(final Graphics g)
  {
    super.setFocused(focused && isInVisiblePanel());
    super.paint(g);
  }

  private boolean isInVisiblePanel()
  {
    // Climbs the parent chain; reaching the root with no input-enabled Panel means false.
    LayoutNode parent = this.parent;

    while (parent != null)
    {
      if ((parent instanceof Panel) && (((Panel)parent).isInputEnabled()))
      {
        return true;
      }

      parent = parent.parent;
    }

    return false;
  }
}
