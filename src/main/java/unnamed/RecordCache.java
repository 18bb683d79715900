/*
 * A singleton two-tier byte cache. put keeps data in an in-memory ImageStore. The index maps keys
 * to CacheEntry objects that locate packed bytes inside record 1 of a RecordStore named with the
 * prefix and the entry's record number. getData checks memory first and then the index. pack joins
 * every in-memory item into one array and points their index entries at the resulting offsets,
 * built with the current version. writeIndex serializes the version and every index entry.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

public final class RecordCache {
   private static RecordCache instance = null;
   public Hashtable index;
   public ImageStore memory;
   public String tocName;
   public String recordPrefix;
   public int recordSize;
   public int maxRecords;
   public int version;

   public RecordCache() {
      this.tocName = "CacheTOC";
      this.recordPrefix = "Cache";
      this.recordSize = 65536;
      this.maxRecords = 15;
      this.index = new Hashtable();
      this.memory = new ImageStore();
   }

   public static RecordCache getInstance() {
      if (instance == null) {
         instance = new RecordCache();
      }

      return instance;
   }

   public final byte[] getData(String key) {
      byte[] data;
      CacheEntry entry;
      // With an entry for record 3, offset 100 and length 20, getData opens store "Cache3" and
      // copies bytes 100 to 119 of record 1.
      if ((data = this.memory.getBytes(key)) == null && (entry = (CacheEntry)this.index.get(key)) != null) {
         RecordStore store = null;
         try {
            // The true flag creates a missing store, which is empty. getRecord(1) on it throws,
            // and the result is null.
            store = RecordStore.openRecordStore(this.recordPrefix + entry.record, true);
            data = new byte[entry.length];
            System.arraycopy(store.getRecord(1), entry.offset, data, 0, entry.length);
            store.closeRecordStore();
         } catch (Exception e) {
            e.printStackTrace();
            data = null;
            try {
               if (store != null) {
                  store.closeRecordStore();
               }
            } catch (Exception e2) {
            }
         }
      }

      return data;
   }

   // keeps a download in memory until the next pack
   public final void put(String key, CacheEntry entry, byte[] data) {
      // Null data is ignored. Stored data drops any index entry, so the memory copy is served
      // until the next pack.
      if (data != null) {
         this.memory.putBytes(key, data);
         this.index.remove(key);
      }
   }

   public final byte[] pack() {
      String[] keys = this.memory.getKeys();
      // The array is sized from getTotalSize, which must equal the sum of the stored byte lengths.
      byte[] packed = new byte[this.memory.getTotalSize()];
      int offset = 0;

      for(int i = 0; i < keys.length; ++i) {
         String key = keys[i];
         StreamWritable metadata = this.memory.getMetadata(key);
         byte[] data = this.memory.getBytes(key);
         int length = data.length;
         // Offsets accumulate. Items of 10 and 4 bytes get offsets 0 and 10, in a 14-byte array.
         this.index.put(key, new CacheEntry(metadata, this.version, offset, length));
         System.arraycopy(data, 0, packed, offset, length);
         offset += length;
      }

      return packed;
   }

   public final byte[] writeIndex() {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);

      try {
         // Format: an int version, then for each entry its UTF key, three ints (record, offset and
         // length) and the metadata if present. Entries follow the Hashtable's enumeration order.
         // After an error, the bytes written so far are still returned.
         out.writeInt(this.version);
         Enumeration keys = this.index.keys();

         while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            CacheEntry entry = (CacheEntry)this.index.get(key);
            out.writeUTF(key);
            out.writeInt(entry.record);
            out.writeInt(entry.offset);
            out.writeInt(entry.length);
            if (entry.metadata != null) {
               entry.metadata.write(out);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return bytes.toByteArray();
   }
}
