package unnamed;

/**
 * Component that can be ticked.
 */
public interface Ticker {
    /**
     * Tick the ticking object
     */
    public void tick();
}
