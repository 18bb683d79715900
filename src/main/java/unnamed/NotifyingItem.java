package unnamed;

abstract class NotifyingItem extends ApiRequest {

    protected void onRefresh() {
        if (callback != null && callback instanceof ResultHandler) {
            ((ResultHandler) callback).onRefreshed();
        }
    }

    protected void onItem(PropertyBag response) {
        if (callback != null && callback instanceof ResultHandler && response != null) {
            ((ResultHandler) callback).onResponse(this, response);
        }
    }
}
