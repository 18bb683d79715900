/*
 * Callback interface with a single fire action that takes no arguments.
 */
package unnamed;

public interface Trigger
{
    void fire();
}
