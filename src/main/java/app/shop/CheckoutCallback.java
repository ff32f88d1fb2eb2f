/*
 * Handles the two server replies of checkout. In mode 0 it receives the price quote, stores it on
 * the page and redraws the delivery zones and the summary. In any other mode it receives the
 * placed order: it records the order's number and token in the "orders" preference, empties the
 * bag and swaps the checkout screen for the order detail screen. On success or failure the quote
 * path stops the refresh spinner and the order path clears the placing flag. Quote errors draw a
 * retry state, and order errors restore the place-order button.
 */
package app.shop;

import com.thehouseofyasuka.app.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.refresh.DelayedRefresh;

// Callbacks for the quote request (mode 0) and the order request (other modes).
public final class CheckoutCallback implements JsonCallback {
    public final int mode;
    public final CheckoutPage page;

    public CheckoutCallback(CheckoutPage page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        switch (mode) {
            case 0: // quote
                page.refreshLayout.setRefreshing(false);
                // The quote must be stored before renderZones and renderSummary run, since both
                // read page.quote and renderSummary returns at once while it is null.
                page.quote = response;
                page.renderZones();
                page.renderSummary();
                JSONArray notes = response.optJSONArray("notes");
                // Only the first server note is shown, in the page's error banner.
                if (notes != null && notes.length() > 0) page.showError(notes.optString(0));
                break;

            default: { // order
                page.placing = false;
                JSONObject order = response.optJSONObject("order");
                // A reply without an order object is treated as a failure and routed through
                // onError, which also restores the button text and alpha.
                if (order == null) {
                    onError("Something went wrong. Please try again.", 0);
                    return;
                }
                String number = order.optString("number");
                String token = order.optString("token");
                JSONArray orders = UiHelper.loadOrders();
                // Each placed order is appended as a {number, token} pair, and a failing put is
                // ignored so the list is still saved.
                try { orders.put(new JSONObject().put("number", number).put("token", token)); } catch (Exception ignored) {}
                UiHelper.prefs.edit().putString("orders", orders.toString()).apply();
                UiHelper.saveBag(new JSONArray()); // clear the bag after a successful order

                page.host.showToast("Order placed. Thank you!");
                MainActivity host = page.host;
                OrderDetailPage detailScreen = new OrderDetailPage(
                        order.optString("number"), order.optString("token"), order, true);
                // the checkout screen is dropped from the stack before the order page is shown
                ArrayList<?> stack = host.stackFor(host.currentTab);
                // Only the top screen is removed, and only when it is not the last one, so a
                // one-screen stack keeps its root and the detail page is pushed above it.
                if (stack.size() > 1) {
                    stack.remove(stack.size() - 1);
                }
                host.pushScreen(detailScreen);
                break;
            }
        }
    }

    @Override
    public final void onError(String message, int statusCode) {
        switch (mode) {
            case 0: // quote
                page.refreshLayout.setRefreshing(false);
                page.summaryContainer.removeAllViews();
                // The retry state's CheckoutAction uses mode 3, which falls to its default branch
                // and calls loadQuote again.
                page.summaryContainer.addView(page.buildErrorState(message, new CheckoutAction(page, 3)));
                break;

            default: // order
                // Clearing placing lets the place-order listener accept the next tap.
                page.placing = false;
                page.placeOrderButton.setText("PLACE ORDER");
                page.placeOrderButton.setAlpha(1f);
                page.showError(message);
                // posted to the scroll container so it runs after the error is laid out
                page.scrollView.post(new DelayedRefresh(9, this));
                break;
        }
    }
}
