package unnamed;

/**
 * A list whose layout must be refreshed when one of its items changes size.
 */
public interface Navigator {
    void refresh();
}
