/*
 * A vector of strings with append, indexed get and an in-place ascending sort using compareTo.
 */
package unnamed;

import java.util.Vector;

public final class StringList {
   public Vector items = new Vector();

   public final void add(String item) {
      this.items.addElement(item);
   }

   public final String get(int index) {
      return (String)this.items.elementAt(index);
   }

   // Bubble sort in ascending order
   public final void sort() {
      boolean sorted = false;

      // Passes repeat until one makes no swap, and then the method returns. ["b","a","c"] becomes
      // ["a","b","c"] after one pass, and a second pass confirms it. A list with zero or one item
      // needs no pass.
      while(true) {
         while(!sorted) {
            sorted = true;

            for(int i = 0; i < this.items.size() - 1; ++i) {
               String current = (String)this.items.elementAt(i);
               String next = (String)this.items.elementAt(i + 1);
               if (current.compareTo(next) > 0) {
                  this.items.setElementAt(next, i);
                  this.items.setElementAt(current, i + 1);
                  sorted = false;
               }
            }
         }

         return;
      }
   }
}
