package unnamed;

/**
 * Objects that implement this interface
 * can be refreshed.
 */
public interface Refreshable2 {
   void refresh();
}
