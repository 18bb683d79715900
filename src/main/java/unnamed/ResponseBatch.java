package unnamed;

import java.util.Vector;

/**
 * A property bag that also carries a vector of items.
 */
public final class ResponseBatch extends PropertyBag {
    public Vector items;
}
