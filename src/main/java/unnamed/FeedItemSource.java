package unnamed;

/**
 * An item exposing session info and a refresh action
 *
 */
public interface FeedItemSource {
  
  /**
   * Refreshes this item
   */
  public void refresh();
  
  /**
   * Gets the session info of this item
   */
  public FacebookUser getMetadata();
}
