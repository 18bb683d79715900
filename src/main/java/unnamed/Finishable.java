package unnamed;

/**
 * A settings sub menu that can be closed by its owner.
 */
public interface Finishable {
    /**
     * Called by the owning menu to close this sub menu from outside.
     */
    void finish();
}
