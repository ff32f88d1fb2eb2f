/*
 * JSON callback for OrderDetailPage requests: code 0 for loading the order, any other code for the
 * screenshot upload. Both paths store the returned order and rebind the page. The load path also
 * stops the refresh spinner, while the upload path clears uploading and shows the server's
 * message, or a default one.
 */
package app.shop;

import app.refresh.DelayedRefresh;

import org.json.JSONObject;

public final class RequestCallback implements JsonCallback {
    public final OrderDetailPage owner;

    public RequestCallback(OrderDetailPage owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onSuccess(JSONObject data) {
        OrderDetailPage page = this.owner;
        switch (action) {
            case 0:
                page.refreshLayout.setRefreshing(false);
                page.order = data.optJSONObject("order");
                page.bindOrder();
                break;
            default:
                page.uploading = false;
                page.order = data.optJSONObject("order");
                page.bindOrder();
                page.host.showToast(data.optString("message", "Thank you! We received your screenshot."));
        }

    }

    @Override
    public final void onError(String message, int statusCode) {
        OrderDetailPage page = this.owner;
        switch (this.action) {
            case 0:
                page.refreshLayout.setRefreshing(false);
                // A failed load replaces the page content with an error state whose retry action
                // is DelayedRefresh code 13.
                page.setContent(page.buildErrorState(message, new DelayedRefresh(13, page)));
                break;
            default:
                // A failed upload keeps the previous order; clearing uploading and rebinding lets
                // the user pick another image.
                page.uploading = false;
                page.bindOrder();
                page.host.showToast(message);
        }

    }

    public final int action;
}
