package unnamed;

final class DefaultStateHolder extends PropertyBag {

    private DefaultStateHolder(byte b2) {
    }

    DefaultStateHolder() {
        this((byte)0);
    }
}
