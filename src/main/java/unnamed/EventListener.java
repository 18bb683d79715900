package unnamed;

/**
 * Listener that receives events from a {@link MenuButton}.
 */
public interface EventListener {
  /**
   * Handles an event sent by the given button.
   *
   * @param buttonClicked the button that sent the event.
   */
  public void onEvent(MenuButton buttonClicked);
}
