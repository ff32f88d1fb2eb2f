/*
 * Shows one product fetched by its slug: a loading skeleton appears first, then the product
 * request is sent and its response goes to a holder bound to this page. Size chips are drawn from
 * the product's sizes array, and the chosen size plus quantity feed addToBag, which either adds to
 * the bag with a toast or goes on to checkout. The product field must be set before renderSizes or
 * addToBag run, and sizeContainer and hintView must already exist by then.
 */
package app.shop;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import app.flow.AppScreenHolder;

// Product detail screen: loads one product and lets the shopper pick a size and add it to the bag.
public final class ProductPage extends Page {
    public final String slug;
    public ImageView saveIcon;
    public TextView quantityView, hintView;
    public LinearLayout sizeContainer;
    /**
     * Product JSON; it stays null until a load result has been stored here.
     */
    public JSONObject product;
    /**
     * Null means no size has been chosen yet, and addToBag stops and shows a hint in that case.
     */
    public String selectedSize = null;
    public int quantity = 1;

    public ProductPage(String slug) { this.slug = slug; }

  @Override public final FrameLayout buildView() {
        FrameLayout root = buildPageLayout("", true);
        // Three placeholder rows stand in for the content while the request is pending.
        contentLayout.addView(buildSkeleton(3));
        loadProduct();
        return root;
    }

    @Override public final void reload() { loadProduct(); }

    public final void loadProduct() {
        // The first load and every reload send this same request.
        ApiClient.get("products/" + slug, new AppScreenHolder(13, this));
    }

    public final void renderSizes() {
        // The chips are rebuilt from scratch on every call, so a change of selection is shown by
        // calling this method again.
        sizeContainer.removeAllViews();
        JSONArray sizes = product.optJSONArray("sizes");
        if (sizes == null) return;
        for (int i = 0; i < sizes.length(); i++) {
            JSONObject sizeEntry = sizes.optJSONObject(i);
            String size = sizeEntry.optString("size");
            boolean available = sizeEntry.optBoolean("available");
            // Matching is done on the size string, so a null selectedSize matches no chip.
            boolean selected = size.equals(selectedSize);
            // Text colour is white on the filled shape when selected, dark when available and grey
            // when not.
            TextView chip = UiHelper.createLabel(activity, size, 15, selected ? 0xFFFFFFFF : (available ? 0xFF33231F : 0xFFC4B8B0));
            chip.setGravity(Gravity.CENTER);
            chip.setMinWidth(UiHelper.dp(activity, 54));
            chip.setPadding(UiHelper.dp(activity, 14), 0, UiHelper.dp(activity, 14), 0);
            chip.setBackground(selected ? UiHelper.roundedRect(0xFF6E4436, UiHelper.dp(activity, 26))
                : UiHelper.borderedRect(0xFFFFFFFF, available ? 0x5533231F : 0xFFEADFD2, UiHelper.dp(activity, 1.2f), UiHelper.dp(activity, 26)));
            if (!available) chip.setPaintFlags(chip.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
            // Unavailable chips are struck through and disabled, so they do not respond to taps.
            chip.setEnabled(available);
            chip.setOnClickListener(new ActionClickListener(this, 6, size));
            sizeContainer.addView(chip, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.WRAP_CONTENT, 52, 0, 0, 10, 0));
        }
        // Preselect the size when it is the only one and it is available.
        if (sizes.length() == 1 && selectedSize == null && sizes.optJSONObject(0).optBoolean("available")) {
            // The recursive call redraws with this chip selected, and it recurses only once
            // because selectedSize is no longer null.
            selectedSize = sizes.optJSONObject(0).optString("size");
            renderSizes();
        }
    }

    public final void addToBag(boolean buyNow) {
        // A missing in_stock key counts as in stock.
        if (!product.optBoolean("in_stock", true)) { host.showToast("This piece is sold out right now."); return; }
        if (selectedSize == null) {
            hintView.setText("Please choose your size first.");
            hintView.setVisibility(View.VISIBLE);
            // Moves the size row 8dp to the right over 60 ms, then hands the rest of the shake to
            // a runnable.
            sizeContainer.animate().translationX(UiHelper.dp(activity, 8)).setDuration(60)
                .withEndAction(new ShakeRunnable(this, 1)).start();
            return;
        }
        UiHelper.addToBag(product, selectedSize, quantity);
        // Buy now still adds the item first, then goes to the bag tab and checkout instead of
        // showing a toast.
        if (buyNow) {
            host.showTab("bag");
            host.pushScreen(new CheckoutPage());
        } else {
            host.showToast("Added to your bag: " + product.optString("name") + ", size " + selectedSize);
        }
    }

    public final LinearLayout createInfoRow(String text, int iconRes) {
        LinearLayout row = UiHelper.horizontalRow(activity);
        row.setGravity(Gravity.TOP);
        ImageView iconView = new ImageView(activity);
        iconView.setImageResource(iconRes);
        iconView.setColorFilter(0xFF6E4436);
        row.addView(iconView, UiHelper.makeLayoutParams(activity, 18, 18, 0, 2, 10, 0));
        // Zero width with weight 1 lets the text take all the space left after the 18dp icon and
        // its 10dp gap.
        row.addView(UiHelper.bodyText(activity, text, 13.5f, 0xFF33231F), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return row;
    }

    public final LinearLayout createIconButton(ImageView icon, String label, View.OnClickListener click) {
        LinearLayout button = UiHelper.horizontalRow(activity); button.setGravity(Gravity.CENTER); button.setPadding(0, UiHelper.dp(activity, 10), 0, UiHelper.dp(activity, 10));
        button.addView(icon, UiHelper.makeLayoutParams(activity, 20, 20, 0, 0, 8, 0));
        button.addView(UiHelper.createLabel(activity, label, 14, 0xFF33231F));
        button.setOnClickListener(click);
        // The ripple tint is drawn over a rounded shape with fill colour 0, which is fully
        // transparent, so the button has no visible fill until pressed.
        button.setBackground(UiHelper.rippleOf(UiHelper.roundedRect(0, UiHelper.dp(activity, 20)), 0x1A6E4436));
        return button;
    }

    public final void addDetailSection(View body, String heading) {
        // Sections are appended after the existing content in call order: a divider, a size-22
        // heading with an 8dp bottom margin, then the body.
        contentLayout.addView(UiHelper.divider(activity));
        contentLayout.addView(UiHelper.titleText(activity, heading, 22), UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 8));
        contentLayout.addView(body);
    }
}
