/*
 * Mutable holder of a string key, a string value and an int type, each set through its own setter.
 */
package unnamed;

public final class ValueHolder {
    protected String key;
    protected String value;
    protected int    type;

    public final void setType(final int t) { type = t; }
    public final void setKey (final String k) { key = k; }
    public final void setValue(final String v) { value = v; }
}
