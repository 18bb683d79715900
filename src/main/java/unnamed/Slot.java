package unnamed;

public final class Slot
{
  public TextFont font;
  public int color;
}
