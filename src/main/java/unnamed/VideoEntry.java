/*
 * A property bag for a video. vid, title, description and link are seeded with empty strings, and
 * every supplied property is then copied over them.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class VideoEntry extends PropertyBag {
   public VideoEntry(Hashtable properties) {
      this.values.put("vid", "");
      this.values.put("title", "");
      this.values.put("description", "");
      this.values.put("link", "");
      Enumeration keys = properties.keys();

      while(keys.hasMoreElements()) {
         Object key = keys.nextElement();
         Object value = properties.get(key);
         this.values.put(key, value);
      }

   }
}
