package unnamed;

/**
 * Objects that implement this interface
 * can be refreshed.
 */
public interface SizeListener {
   /**
    * StandbyNoticeScreen registers itself with its owner and re-checks its visibility here.
    */
   void refresh();
}
