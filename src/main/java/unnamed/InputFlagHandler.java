package unnamed;

/** Line layout that flags its owner's list when it accepts a key */
final class InputFlagHandler extends LineLayout {
    private final IdleListSelector owner;

    InputFlagHandler(IdleListSelector owner) {
        super(0);
        this.owner = owner;
    }

    public final boolean handleKeyEvent(KeyState ks, ItemHost value) {
        boolean toret;

        // firstSync is set only when the base layout consumed the key; the result is returned
        // unchanged.
        if (toret = super.handleKeyEvent(ks, value)) {
            owner.firstSync = true;
        }

        return toret;
    }
}
