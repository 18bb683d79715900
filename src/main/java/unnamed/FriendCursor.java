package unnamed;

/**
 * Hands out the friends of a friend store one at a time
 *
 */
public interface FriendCursor {
  
  /**
   * Ends the walk
   */
  public void close();
  
  /**
   * @return the next friend, or null at the end
   */
  public FacebookUser nextFriend();
}
