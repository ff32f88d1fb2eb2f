/*
 * Builds the shopping bag screen from the locally stored bag. Each render clears the content and
 * draws a row per item, with a quantity stepper and a remove button. It then asks the server for a
 * price summary, showing a skeleton until the request returns. Quantity changes and removals
 * rewrite the stored bag and redraw the whole screen, so row indexes and captured items always
 * match the current stored order. An empty bag shows an empty state instead, with no quote
 * request.
 */
package app.shop;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.refresh.DelayedRefresh;
import app.tasks.QuoteRequest;

import com.thehouseofyasuka.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BagPage extends Page {
    /**
     * Raised once per quote request; its value after the increment becomes that request's
     * sequence.
     */
    public int quoteCounter;

    @Override
    public final FrameLayout buildView() {
        // renderBag writes into contentLayout, so it must run only after the page layout exists.
        FrameLayout root = buildPageLayout(null, false);
        renderBag();
        return root;
    }

    @Override
    public final void onShown() {
        // The null check skips rendering if the page is shown before buildView has made its
        // layout.
        if (this.contentLayout != null) renderBag();
    }

    @Override
    public final void reload() { renderBag(); }

    public final void renderBag() {
        JSONArray bag = UiHelper.loadBag();
        // Clearing first makes each call a full redraw instead of appending rows again.
        this.contentLayout.removeAllViews();
        addSectionHeader("Your bag", bag.length() == 0 ? "Your bag is empty" : "Ready when you are", null);
        if (bag.length() == 0) {
            // The empty path returns before requestQuote, so the refresh indicator is stopped
            // here.
            this.refreshLayout.setRefreshing(false);
            this.contentLayout.addView(buildEmptyState(R.drawable.ic_bag, "Nothing here yet",
                "Pieces you add will wait here. Cash on Delivery is available across Nepal.",
                "Explore the collection", new DelayedRefresh(8, this)));
            return;
        }
        LinearLayout list = UiHelper.verticalColumn(this.activity);
        // The loop index i is handed to the row's listeners as the item's position in the stored
        // bag.
        for (int i = 0; i < bag.length(); i++) {
            final JSONObject item = bag.optJSONObject(i);
            LinearLayout row = UiHelper.horizontalRow(this.activity);
            row.setGravity(Gravity.TOP);
            row.setBackground(UiHelper.roundedRect(0xFFFFFFFF, UiHelper.dp(this.activity, 20)));
            row.setPadding(UiHelper.dp(this.activity, 12), UiHelper.dp(this.activity, 12), UiHelper.dp(this.activity, 12), UiHelper.dp(this.activity, 12));
            row.setElevation(UiHelper.dp(this.activity, 1));
            View thumb = UiHelper.roundedImage(this.activity, item.optString("image", null), 14f);
            thumb.setOnClickListener(new ActionClickListener(this, 1, item));
            row.addView(thumb, UiHelper.makeLayoutParams(this.activity, 86, 108, 0, 0, 14, 0));
            LinearLayout info = UiHelper.verticalColumn(this.activity);
            TextView name = UiHelper.titleText(this.activity, item.optString("name"), 18f);
            name.setMaxLines(2);
            info.addView(name);
            info.addView(UiHelper.bodyText(this.activity, "Size " + item.optString("size"), 13f, 0xFF7A6A62),
                    UiHelper.makeLayoutParams(this.activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 2, 0, 6));
            // The price is widened to long before multiplying, so large totals cannot overflow
            // int; price 2500 with qty 3 shows 7500, and a missing qty counts as 1.
            info.addView(UiHelper.boldText(this.activity, UiHelper.formatPrice((long) item.optInt("price") * item.optInt("qty", 1)), 15f, 0xFF6E4436));
            LinearLayout controls = UiHelper.horizontalRow(this.activity);
            LinearLayout stepper = UiHelper.horizontalRow(this.activity);
            stepper.setBackground(UiHelper.borderedRect(0xFFFFFFFF, 0xFFEADFD2, UiHelper.dp(this.activity, 1), UiHelper.dp(this.activity, 18)));
            View minus = createIconButton(R.drawable.ic_minus);
            TextView qtyLabel = UiHelper.createLabel(this.activity, String.valueOf(item.optInt("qty", 1)), 14.5f, 0xFF33231F);
            qtyLabel.setGravity(Gravity.CENTER);
            View plus = createIconButton(R.drawable.ic_plus);
            minus.setOnClickListener(new BagItemClickListener(this, i, item, 0));
            plus.setOnClickListener(new BagItemClickListener(this, i, item, 1));
            stepper.addView(minus, new LinearLayout.LayoutParams(UiHelper.dp(this.activity, 36), UiHelper.dp(this.activity, 36)));
            stepper.addView(qtyLabel, new LinearLayout.LayoutParams(UiHelper.dp(this.activity, 24), ViewGroup.LayoutParams.WRAP_CONTENT));
            stepper.addView(plus, new LinearLayout.LayoutParams(UiHelper.dp(this.activity, 36), UiHelper.dp(this.activity, 36)));
            controls.addView(stepper);
            // This zero-width view with weight 1 takes the spare width, pushing the remove button
            // to the row's end.
            controls.addView(new View(this.activity), new LinearLayout.LayoutParams(0, 1, 1));
            View remove = createIconButton(R.drawable.ic_trash);
            remove.setContentDescription("Remove");
            // Mode 0 of ItemActionListener calls updateQuantity with 0, which removes the line.
            remove.setOnClickListener(new ItemActionListener(this, i, 0));
            controls.addView(remove, new LinearLayout.LayoutParams(UiHelper.dp(this.activity, 36), UiHelper.dp(this.activity, 36)));
            info.addView(controls, UiHelper.makeLayoutParams(this.activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 10, 0, 0));
            row.addView(info, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            list.addView(row, UiHelper.makeLayoutParams(this.activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 14));
        }
        this.contentLayout.addView(list);
        LinearLayout summary = UiHelper.verticalColumn(this.activity);
        this.contentLayout.addView(summary, UiHelper.makeLayoutParams(this.activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 8, 0, 0));
        // The skeleton fills the summary area until the quote request, given this same container,
        // is handled.
        summary.addView(buildSkeleton(1));
        requestQuote(summary);
    }

    /**
     * Makes the small tinted icon buttons used for minus, plus and remove, with a rounded ripple
     * background.
     */
    public final ImageView createIconButton(int iconRes) {
        ImageView imageView = new ImageView(this.activity);
        imageView.setImageResource(iconRes);
        imageView.setColorFilter(0xFF33231F);
        imageView.setPadding(UiHelper.dp(this.activity, 9), UiHelper.dp(this.activity, 9), UiHelper.dp(this.activity, 9), UiHelper.dp(this.activity, 9));
        imageView.setBackground(UiHelper.rippleOf(UiHelper.roundedRect(Color.TRANSPARENT, UiHelper.dp(this.activity, 18)), 0x226E4436));
        return imageView;
    }

    public final void requestQuote(final LinearLayout container) {
        // Each quote request carries its own sequence number.
        final int counter = ++this.quoteCounter;
        JSONObject body = new JSONObject();
        // The payload comes from UiHelper.bagPayload; if the put fails, the body goes out without
        // items.
        try { body.put("items", UiHelper.bagPayload()); } catch (Exception ignored) {}
        QuoteRequest request = new QuoteRequest();
        // The request keeps this page, the sequence and the summary container for handling the
        // response.
        request.owner = this;
        request.sequence = counter;
        request.container = container;
        ApiClient.post("bag/quote", body, request);
    }

    /**
     * The label has weight 1 and takes the spare width, so the value sits at the row's end; the
     * emphasized form uses larger bold text for both.
     */
    public final LinearLayout createSummaryRow(String label, String value, boolean emphasized) {
        LinearLayout row = UiHelper.horizontalRow(this.activity);
        row.setPadding(0, UiHelper.dp(this.activity, 5), 0, UiHelper.dp(this.activity, 5));
        row.addView(emphasized ? UiHelper.boldText(this.activity, label, 16f, 0xFF33231F)
                : UiHelper.bodyText(this.activity, label, 14.5f, 0xFF7A6A62), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(emphasized ? UiHelper.boldText(this.activity, value, 18f, 0xFF6E4436)
                : UiHelper.createLabel(this.activity, value, 14.5f, 0xFF33231F));
        return row;
    }

    /**
     * Builds a new array in the stored order. At the target index, a quantity of zero or less
     * drops the item, and any other value is capped at 10. An index outside the bag changes
     * nothing, but the bag is still saved and redrawn.
     */
    public final void updateQuantity(int index, int quantity) {
        JSONArray bag = UiHelper.loadBag();
        JSONArray updated = new JSONArray();
        String removedName = null;
        for (int i = 0; i < bag.length(); i++) {
            JSONObject item = bag.optJSONObject(i);
            if (i == index) {
                // The item's name is kept so a toast can confirm the removal after saving.
                if (quantity <= 0) { removedName = item.optString("name"); continue; }
                try { item.put("qty", Math.min(10, quantity)); } catch (Exception ignored) {}
            }
            updated.put(item);
        }
        UiHelper.saveBag(updated);
        if (removedName != null) this.host.showToast("Removed " + removedName);
        // Redrawing rebuilds every listener with fresh indexes and a new quote request.
        renderBag();
    }
}
