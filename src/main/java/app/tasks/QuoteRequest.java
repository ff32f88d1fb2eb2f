/*
 * Draws the bag's price quote. Both outcomes drop stale replies, stop the refresh spinner and
 * clear the container. Success fills it with a summary card of subtotal, delivery, total and any
 * notes, followed by Checkout and Continue shopping buttons; an error shows an error state whose
 * retry is a TaggedRunnable.
 */
package app.tasks;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.shop.BagPage;
import app.shop.JsonCallback;
import app.shop.NavigationClickListener;
import app.shop.UiHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of the bag's POST bag/quote. Only the reply to the latest request (sequence equal to the
 * bag's quoteCounter) is drawn into container; older replies are dropped.
 */
public final class QuoteRequest implements JsonCallback {
    public Object owner;
    public int sequence;
    public LinearLayout container;
    public Object repository, callback;

    @Override
    public final void onSuccess(JSONObject quote) {
        BagPage page = (BagPage) owner;
        // The stale check comes first, so an old reply neither stops the spinner nor wipes views
        // meant for the latest request.
        if (sequence != page.quoteCounter) return;
        page.refreshLayout.setRefreshing(false);
        container.removeAllViews();
        LinearLayout card = UiHelper.verticalColumn(page.activity);
        card.setBackground(UiHelper.roundedRect(0xFFF3E9DC, UiHelper.dp(page.activity, 20)));
        card.setPadding(UiHelper.dp(page.activity, 18), UiHelper.dp(page.activity, 16), UiHelper.dp(page.activity, 18), UiHelper.dp(page.activity, 18));
        // Prices are read with optInt, so a missing field formats as 0.
        card.addView(page.createSummaryRow("Subtotal", UiHelper.formatPrice(quote.optInt("subtotal")), false));
        // A null delivery fee shows "Confirmed on call", a fee of 0 shows "Free".
        String fee = quote.isNull("delivery_fee") ? "Confirmed on call"
                : quote.optInt("delivery_fee") == 0 ? "Free" : UiHelper.formatPrice(quote.optInt("delivery_fee"));
        card.addView(page.createSummaryRow("Delivery", fee, false));
        card.addView(UiHelper.divider(page.activity));
        card.addView(page.createSummaryRow("Total", UiHelper.formatPrice(quote.optInt("total")), true));
        JSONArray notes = quote.optJSONArray("notes");
        for (int i = 0; notes != null && i < notes.length(); i++) {
            card.addView(UiHelper.bodyText(page.activity, notes.optString(i), 12.5f, 0xFF7A6A62),
                    UiHelper.makeLayoutParams(page.activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 6, 0, 0));
        }
        container.addView(card);
        // Both buttons use a NavigationClickListener with this callback as owner, told apart by
        // index: 0 for Checkout and 1 for Continue shopping.
        container.addView(UiHelper.styledButton(page.activity, "Checkout", 0, new NavigationClickListener(this, 0)),
                UiHelper.makeLayoutParams(page.activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 16, 0, 10));
        container.addView(UiHelper.styledButton(page.activity, "Continue shopping", 1, new NavigationClickListener(this, 1)));
    }

    @Override
    public final void onError(String message, int statusCode) {
        BagPage page = (BagPage) owner;
        // A stale error is ignored, just like a stale success.
        if (sequence != page.quoteCounter) return;
        page.refreshLayout.setRefreshing(false);
        container.removeAllViews();
        // The retry asks again for a quote into the same container (TaggedRunnable case 5).
        container.addView(page.buildErrorState(message, new TaggedRunnable(this, 5, container)));
    }
}
