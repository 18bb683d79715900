/*
 * Looks up a Resource by name in the shared ConfigLoader, returning null before one is assigned.
 */
package unnamed;

public final class ResourceRegistry {
    public static ConfigLoader registry;

    public static Resource find(String resourceName) {
        return registry == null ? null : (Resource) registry.entries.get(resourceName);
    }
}
