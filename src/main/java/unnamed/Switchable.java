/*
 * Declares setActive(), which switches an object's active state.
 */
package unnamed;

public interface Switchable
{
    void setActive(final boolean active);
}
