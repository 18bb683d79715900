package unnamed;

/**
 * Pairs a text font with a colour value for drawing text.
 */
public final class TextStyle
{
  public TextFont font;
  public int color;
}
