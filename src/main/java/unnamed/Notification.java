/*
 * Holds a notification as string properties. Eight keys start out empty, entries from the given
 * map overwrite them, and a numeric id is parsed from the "time" text.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class Notification extends PropertyBag
{
	public int time = 0;
	public FacebookUser owner = null;

	public Notification(Hashtable values, int time)
	{
		// First set default property-set
		super.values.put("uid", "");
		super.values.put("text", "");
		super.values.put("uid", "");
		super.values.put("time", "");
		super.values.put("event_type", "");
		super.values.put("start_time", "");
		super.values.put("end_time", "");
		super.values.put("location", "");

		// If map given -> update properties
		if(values != null)
		{
			Enumeration e;
			Object key, value;
			for(e = values.keys(); e.hasMoreElements(); )
			{
				key = e.nextElement();
				value = values.get(key);
				// Map entries replace the defaults key by key, so keys the map lacks keep the
				// empty string.
				super.values.put(key, value);
			}
		}

		// Update sorting ID
		this.time = time;
		String timeText;
		if((timeText = (String)super.values.get("time")) != null && timeText.length() > 0)
		{
			try
			{
				// A non-numeric time leaves id at its previous value, and an empty one is never
				// parsed.
				this.id = Integer.parseInt(timeText);
			}
			catch(NumberFormatException exc) {}
		}
	}

	public final String getUid()
	{
		return (String)super.values.get("uid");
	}

	public final String getId()
	{
		return (String)super.values.get("id");
	}

	public final String getText()
	{
		return (String)super.values.get("text");
	}

	public final boolean equals(Object data)
	{
		return super.equals(data);
	}

	public final int hashCode()
	{
		// Constant hash, so equal notifications always share a hash code; equality itself comes
		// from the superclass.
		return 2;
	}
}
