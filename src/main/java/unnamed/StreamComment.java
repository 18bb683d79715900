/*
 * Comment record held in a property bag, built either from a raw parameter table or from explicit
 * fields, with its id taken from the time value.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class StreamComment extends PropertyBag
{
	public StreamComment(Hashtable params)
	{
		// ALL messages must have this!!!
		values.put("text", "");

		Enumeration enumer = params.keys();
		while (enumer.hasMoreElements())
		{
			Object key = enumer.nextElement();
			Object val = params.get(key);

			// store raw!!
			values.put(key, val);
		}

		// parse ID from time
		String time = (String)values.get("time");
		// A missing or non-numeric time leaves id unchanged: parseLong throws
		// NumberFormatException for null as well, and it is caught.
		try
		{
			id = Long.parseLong(time);
		}
		catch (NumberFormatException ex) { }
	}

	public StreamComment(String text, String cid, String from, long time)
	{
		// Null text is stored as an empty string.
		values.put("text", (text == null ? "" : text));
		values.put("cid", cid);
		values.put("from", from);
		values.put("time", Long.toString(time));

		setId(time);
	}

	// methods
	public final String getText()
	{
		return (String)values.get("text");
	}
	public final String getCid()
	{
		return (String)values.get("cid");
	}
	public final String getFrom()
	{
		return (String)values.get("from");
	}
}

// end of file
