/*
 * A property bag for one like, whose uid defaults to an empty string and is then overwritten by
 * any matching key in the given metadata.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class LikeEntry extends PropertyBag
{
	public LikeEntry(Hashtable metadata)
	{
		values.put("uid", "");
		if (metadata != null)
		{
			Enumeration enm = metadata.keys();
			while (enm.hasMoreElements())
			{
				Object key = enm.nextElement();
				Object val = metadata.get(key);
				values.put(key, val);
			}
		}
	}

	public final String getUid()
	{
		return (String) values.get("uid");
	}
}
