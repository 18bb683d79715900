/*
 * Builds a message-thread record from a response table. Known keys default to empty strings and
 * recent_author_count to "0", and the attachment, when present, overwrites or adds entries. The
 * time value becomes the id, and msg_count and unread_count become the two counters; an empty or
 * non-numeric value leaves the previous value in place, which is 0 for the counters.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class ThreadSummary extends PropertyBag
{
  public int messageCount = 0;
  public int unreadCount = 0;
  public InboxMessage lastAuthor = null;
  public String subject = null;

  public ThreadSummary(final Hashtable attachment)
  {
    values.put("tid", "");
    values.put("subject", "");
    values.put("msg_count", "");
    values.put("unread_count", "");
    values.put("time", "");
    values.put("recent_author_count", "0");

    // Merge data
    if (attachment != null)
    {
      final Enumeration keys = attachment.keys();

      while (keys.hasMoreElements())
      {
        final Object key = keys.nextElement();
        final Object val = attachment.get(key);
        values.put(key, val);
      }
    }

    // Parse some needed tokens
    final String current = (String)values.get("time");

    // With no attachment every value here is an empty default, so all parses but the last are
    // skipped.
    if (current.length() > 0)
    {
      try
      {
        // Parsed as an int, so a value outside int range lands in the catch and leaves the id
        // unchanged.
        super.id = Integer.parseInt(current);
      }
      catch (final NumberFormatException e)
      {
      }
    }

    final String msgCount = (String)values.get("msg_count");

    if (msgCount.length() > 0)
    {
      try
      {
        messageCount = Integer.parseInt(msgCount);
      }
      catch (final NumberFormatException e)
      {
      }
    }

    final String unreadCount = (String)values.get("unread_count");

    if (unreadCount.length() > 0)
    {
      try
      {
        this.unreadCount = Integer.parseInt(unreadCount);
      }
      catch (final NumberFormatException e)
      {
      }
    }

    final String recent = (String)values.get("recent_author_count");

    if (recent.length() > 0)
    {
      try
      {
        Integer.parseInt(recent);
      }
      catch (final NumberFormatException e)
      {
      }
    }
  }

  public final String getThreadId()
  {
    return (String)values.get("tid");
  }

  public final String getSubject()
  {
    return (String)values.get("subject");
  }

  public final String getRecentAuthor()
  {
    // Reads the key recent_author_0, which has no default, so the result is null when the response
    // lacks it.
    final Object recentAuthor = values.get("recent_author_" + 0);

    return (String)recentAuthor;
  }
}
