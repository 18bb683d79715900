package unnamed;

/**
 * Told when a post it watches has changed.
 */
public interface MessageListener {
    void onMessage(PropertyBag changed);
}
