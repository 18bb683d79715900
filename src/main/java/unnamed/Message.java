/*
 * A property bag for one message, with empty defaults for wpid, from, body and time that are
 * overwritten by the metadata. A numeric time is also parsed into id.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class Message
	extends PropertyBag
{

	public Message(Hashtable metadata)
	{
		// default values for the properties
		values.put("wpid", "");
		values.put("from", "");
		values.put("body", "");
		values.put("time", "");
		
		// assign the values given in metadata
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
		
		// parse timestamp
		String time = (String) values.get("time");
		// For time "1234", id becomes 1234; a non-numeric value leaves id unchanged.
		if (time.length() > 0)
		{
			try
			{
				id = Integer.parseInt(time);
			}
			catch (NumberFormatException e) {}
		}
	}

	public final String getFrom()
	{
		return (String) values.get("from");
	}

	public final String getBody()
	{
		return (String) values.get("body");
	}

	public FacebookUser entry;

}
