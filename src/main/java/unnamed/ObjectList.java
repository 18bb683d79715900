/*
 * Append-only object array: add doubles the backing array when it is full, so size counts the used
 * slots and any later slots stay null.
 */
package unnamed;

/**
 * A growable array of objects.
 */
public final class ObjectList {
    public int size = 0;
    public Object[] elements = new Object[8];

    public ObjectList(byte unused) {
    }

    public final void add(Object item) {
        if (size == elements.length) {
            Object[] grown = new Object[size * 2];
            System.arraycopy(elements, 0, grown, 0, size);
            elements = grown;
        }
        elements[size++] = item;
    }
}
