/*
 * A property bag for a user. The constructor seeds seven known keys with empty strings and then
 * copies every supplied property over them. The merge constructor lays the non-empty values of an
 * update over a base and takes the update's feed source and timestamp only when that source has a
 * non-empty uid. copy rebuilds the bag and its source. isSameAs compares six properties, the id
 * and the sources.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class FacebookUser extends PropertyBag {
   public FeedItem source = null;
   /**
    * Zero means not set. The merge constructor takes the update's value only when it is above
    * zero.
    */
   public long updated = 0L;

   public FacebookUser(Hashtable properties, FeedItem source) {
      this.values.put("uid", "");
      this.values.put("name", "");
      this.values.put("pic_square", "");
      this.values.put("cell", "");
      this.values.put("phone", "");
      this.values.put("last_name", "");
      this.values.put("url", "");
      Enumeration keys = properties.keys();

      while(keys.hasMoreElements()) {
         Object key = keys.nextElement();
         Object value = properties.get(key);
         this.values.put(key, value);
      }

      if (source != null) {
         // The id comes from the source's timestamp only when a source is given.
         this.id = source.getTimestamp();
      }

      this.source = source;
   }

   /**
    * Empty update values do not overwrite the base. With base name "Ann", an update name of ""
    * keeps "Ann", and "Anna" replaces it.
    */
   FacebookUser(FacebookUser base, FacebookUser update) {
      this(base.values, base.source);
      Enumeration keys = update.values.keys();

      while(keys.hasMoreElements()) {
         Object key = keys.nextElement();
         Object value;
         if ((value = update.values.get(key)) != null && value.toString().length() > 0) {
            this.values.put(key, value);
         }
      }

      if (update.updated > 0L) {
         this.updated = update.updated;
      } else {
         this.updated = base.updated;
      }

      // The source and id are replaced only when the update's source has a non-empty uid.
      if (update.source != null && update.source.getUid().compareTo("") != 0) {
         this.id = update.source.getTimestamp();
         this.source = update.source;
      }

   }

   public final FacebookUser copy() {
      FacebookUser copy;
      (copy = new FacebookUser(this.values, null)).updated = this.updated;
      if (this.source != null) {
         copy.id = this.source.getTimestamp();
         PropertyBag bag = this.source;
         copy.source = new FeedItem(bag.values);
      }

      return copy;
   }

   public final String getUid() {
      return (String)this.values.get("uid");
   }

   public final void setUid(String uid) {
      if (uid != null) {
         this.values.put("uid", uid);
      }

   }

   public final String getName(boolean fallback) {
      String name = (String)this.values.get("name");
      // An empty name with fallback set returns localized string 80 instead.
      if (fallback && name.equals("")) {
         SessionHandler.getInstance();
         return Language.getString(80);
      } else {
         return name;
      }
   }

   public final String getPicSquare() {
      return (String)this.values.get("pic_square");
   }

   public final String getCell() {
      return (String)this.values.get("cell");
   }

   public final String getPhone() {
      return (String)this.values.get("phone");
   }

   public final String getUrl() {
      return (String)this.values.get("url");
   }

   public final void setUpdated(long updated) {
      this.updated = updated;
   }

   public final boolean isSameAs(FacebookUser other) {
      // url is not part of the comparison. Two users are the same only if both sources are null or
      // both match. If only one is null, the result is false.
      if (PropertyBag.equalsProperty(this, other, "uid") && PropertyBag.equalsProperty(this, other, "name") && PropertyBag.equalsProperty(this, other, "pic_square") && PropertyBag.equalsProperty(this, other, "cell") && PropertyBag.equalsProperty(this, other, "phone") && PropertyBag.equalsProperty(this, other, "last_name") && this.id == other.id) {
         if (this.source == null && other.source == null) {
            return true;
         }

         if (this.source != null && other.source != null) {
            return this.source.isSameAs(other.source);
         }
      }

      return false;
   }

   public final boolean equals(Object other) {
      return super.equals(other);
   }

   public final int hashCode() {
      // A constant hash places every user in the same hash bucket. This cannot break the equals
      // and hashCode contract.
      return 2;
   }
}
