/*
 * An empty PropertyBag subclass whose constructors add no state.
 */
package unnamed;

final class DefaultStateHolder extends PropertyBag {

    private DefaultStateHolder(byte unused) {
    }

    DefaultStateHolder() {
        this((byte)0);
    }
}
