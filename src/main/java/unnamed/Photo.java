/*
 * Builds a photo record from a response table. Each expected key is first set to an empty string,
 * then every attachment entry overwrites or adds to it, so getters return "" for fields the
 * response lacks. The "created" value becomes the numeric id; an empty or non-numeric value leaves
 * the id as it was.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class Photo extends PropertyBag
{
  public Photo(final Hashtable attachment)
  {
    values.put("pid", "");
    values.put("aid", "");
    values.put("owner", "");
    values.put("src", "");
    values.put("src_big", "");
    values.put("src_small", "");
    values.put("link", "");
    values.put("caption", "");
    values.put("created", "");

    // Merge data
    final Enumeration keys = attachment.keys();

    while (keys.hasMoreElements())
    {
      final Object key = keys.nextElement();
      final Object val = attachment.get(key);
      values.put(key, val);
    }

    // Parse some needed tokens
    final String current = (String)values.get("created");

    // The length check skips the parse for the empty default, which parseLong would reject anyway.
    if (current.length() > 0)
    {
      try
      {
        super.id = Long.parseLong(current);
      }
      catch (final NumberFormatException e)
      {
      }
    }
  }

  public final String getPhotoId()
  {
    return (String)values.get("pid");
  }

  public final String getOwner()
  {
    return (String)values.get("owner");
  }

  public final String getSrc()
  {
    return (String)values.get("src");
  }

  public final String getSrcBig()
  {
    return (String)values.get("src_big");
  }

  public final String getSrcSmall()
  {
    return (String)values.get("src_small");
  }

  public final String getCaption()
  {
    return (String)values.get("caption");
  }
}
