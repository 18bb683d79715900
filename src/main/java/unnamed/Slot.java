package unnamed;

public final class Slot
{
  public TextFont owner;
  public int index;
}
