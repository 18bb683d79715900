package unnamed;

import javax.microedition.lcdui.Graphics;

interface Painter {
  /**
   * Paints into the supplied graphics object at the supplied position.
   *
   * @param g        the graphics object.
   */
  public void draw(Graphics g, int x, int y,
      int width, int height, int alpha);
}
