/*
 * Base request that passes refresh and per-item callbacks to its listener only when that listener
 * is a ResultHandler; null items and other listener types are dropped.
 */
package unnamed;

abstract class NotifyingItem extends ApiRequest {

    protected void onRefresh() {
        if (listener != null && listener instanceof ResultHandler) {
            ((ResultHandler) listener).onRefreshed();
        }
    }

    protected void onItem(PropertyBag response) {
        if (listener != null && listener instanceof ResultHandler && response != null) {
            ((ResultHandler) listener).onResponse(this, response);
        }
    }
}
