package unnamed;

/**
 * Holds one array of name strings in a public field.
 */
final class StringHolder
{
  public String[] names;
  
  StringHolder()
  {
  }
}
