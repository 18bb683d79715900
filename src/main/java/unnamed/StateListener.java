/*
 * Callback interface that delivers a single boolean through onChanged.
 */
package unnamed;

public interface StateListener
{
    void onChanged(final boolean enabled);
}
