/*
 * Builds the checkout form and keeps its delivery, payment and summary sections in step with the
 * fields zone, paymentMethod, advancePercent and quote. buildView lays out the page once, prefills
 * the contact fields from saved details or the cached user, then calls renderZones, renderPayment
 * and loadQuote. Each render method clears its container and redraws it from the current field
 * values, so a selection handler changes a field and calls the matching render again. The quote
 * arrives later through CheckoutCallback, which stores it and redraws the zones and the summary.
 * An empty bag stops buildView at an empty-state view, and none of the sections or fields are
 * created.
 */
package app.shop;

import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.thehouseofyasuka.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.tasks.TaggedRunnable;

/**
 * The checkout screen: contact details, delivery zone, payment method with an
 * advance percentage for cash on delivery, a quote from the server and the
 * order placement.
 */
public final class CheckoutPage extends Page {
    public EditText nameField, phoneField, whatsappField, cityField, addressField, noteField;
    /**
     * Default zone key. It must match a key in renderZones' zoneDefs and is replaced by a saved
     * zone in buildView.
     */
    public String zone = "valley";
    /**
     * Either "cod" or "qr". CheckoutAction modes 1 and 2 set it and redraw the payment and summary
     * sections.
     */
    public String paymentMethod = "cod";
    /**
     * Percentage of the total paid up front for cash on delivery. It is 30 unless the cached home
     * data's shop config gives another default, and renderSummary uses it as a string key into the
     * quote's advance object.
     */
    public int advancePercent = 30;
    /**
     * True between sending an order and receiving its reply.
     */
    public boolean placing = false;
    /**
     * Last server quote. It is null until the first bag/quote reply, and both renderZones and
     * renderSummary check for that.
     */
    public JSONObject quote;

    public android.widget.LinearLayout zoneContainer;
    public android.widget.LinearLayout paymentContainer;
    public android.widget.LinearLayout summaryContainer;
    public TextView placeOrderButton;
    public TextView errorView;

    @Override
    public final FrameLayout buildView() {
        FrameLayout root = buildPageLayout("Checkout", true);

        // With an empty bag only the empty state is added, so the fields and containers stay null.
        // renderSummary checks for a null container; the other render methods expect buildView to
        // have got past this point.
        if (UiHelper.loadBag().length() == 0) {
            contentLayout.addView(buildEmptyState(R.drawable.hy_bag, "Your bag is empty",
                    "Add a piece you love first.", "Explore the collection",
                    new CheckoutAction(this, 0)));
            return root;
        }

        // If the home data or its shop section is not cached, the advance stays at its default of
        // 30.
        JSONObject home = UiHelper.loadCache("home");
        JSONObject shopConfig = home != null ? home.optJSONObject("shop") : null;
        if (shopConfig != null) advancePercent = shopConfig.optInt("advance_default", 30);

        addSectionHeader("Secure checkout", "Almost yours",
                "No account needed. We will call to confirm before sending.");

        JSONObject savedDetails = UiHelper.loadDetails();
        JSONObject cachedUser = UiHelper.loadUser();

        nameField = UiHelper.inputField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                | InputType.TYPE_TEXT_FLAG_CAP_WORDS, activity, "Your full name");
        phoneField = UiHelper.inputField(InputType.TYPE_CLASS_PHONE, activity, "98XXXXXXXX");
        whatsappField = UiHelper.inputField(InputType.TYPE_CLASS_PHONE, activity, "Leave empty if same as contact number");
        cityField = UiHelper.inputField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, activity,
                "e.g. Kathmandu, Lalitpur, Pokhara");
        addressField = UiHelper.inputField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, activity, "Area, street, landmark");
        addressField.setMinLines(2);
        noteField = UiHelper.inputField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, activity, "Anything we should know (optional)");

        nameField.setText(optStringOrFallback(savedDetails, cachedUser, "name"));
        phoneField.setText(optStringOrFallback(savedDetails, cachedUser, "phone"));
        // WhatsApp is prefilled only from saved details, and only when it differs from the saved
        // phone, so a number that was just the contact number stays blank.
        if (!savedDetails.optString("whatsapp").isEmpty() && !savedDetails.optString("whatsapp").equals(savedDetails.optString("phone"))) {
            whatsappField.setText(savedDetails.optString("whatsapp"));
        }
        cityField.setText(optStringOrFallback(savedDetails, cachedUser, "city"));
        addressField.setText(optStringOrFallback(savedDetails, cachedUser, "address"));
        // A saved zone overrides the default, so the zone chosen last time is preselected and sent
        // with the first quote request.
        if (!savedDetails.optString("zone").isEmpty()) zone = savedDetails.optString("zone");

        contentLayout.addView(buildSectionHeader("1", "Your details"));
        contentLayout.addView(UiHelper.labeledField(activity, "Full name", nameField),
                UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f, 0f, 0f, 14f));
        contentLayout.addView(UiHelper.labeledField(activity, "Contact number", phoneField),
                UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f, 0f, 0f, 14f));
        contentLayout.addView(UiHelper.labeledField(activity, "WhatsApp number", whatsappField),
                UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f, 0f, 0f, 14f));

        contentLayout.addView(buildSectionHeader("2", "Delivery"));
        zoneContainer = UiHelper.verticalColumn(activity);
        contentLayout.addView(zoneContainer, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f, 0f, 0f, 14f));
        contentLayout.addView(UiHelper.labeledField(activity, "City / town", cityField),
                UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f, 0f, 0f, 14f));
        contentLayout.addView(UiHelper.labeledField(activity, "Full address", addressField),
                UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f, 0f, 0f, 14f));
        contentLayout.addView(UiHelper.labeledField(activity, "Note", noteField),
                UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f, 0f, 0f, 14f));

        contentLayout.addView(buildSectionHeader("3", "Payment"));
        paymentContainer = UiHelper.verticalColumn(activity);
        contentLayout.addView(paymentContainer, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f, 0f, 0f, 14f));

        contentLayout.addView(buildSectionHeader("4", "Summary"));
        summaryContainer = UiHelper.verticalColumn(activity);
        contentLayout.addView(summaryContainer);
        // A placeholder that stays until the quote arrives and renderSummary replaces it.
        summaryContainer.addView(buildSkeleton(1));

        // Starts hidden. showError reveals it, and a form that passes validation hides it again.
        errorView = UiHelper.bodyText(activity, "", 14f, 0xFFB3412E);
        errorView.setVisibility(View.GONE);
        errorView.setBackground(UiHelper.roundedRect(0x14B3412E, UiHelper.dp(activity, 12f)));
        errorView.setPadding(UiHelper.dp(activity, 14f), UiHelper.dp(activity, 10f),
                UiHelper.dp(activity, 14f), UiHelper.dp(activity, 10f));
        contentLayout.addView(errorView, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f, 14f, 0f, 0f));

        // Mode 0 of CheckoutClickListener validates the form and places the order. It is the only
        // code shown here that sets placing to true.
        placeOrderButton = UiHelper.styledButton(activity, "Place order", 0, new CheckoutClickListener(this, 0));
        contentLayout.addView(placeOrderButton, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f, 16f, 0f, 10f));

        TextView termsLink = UiHelper.bodyText(activity, "By placing the order you agree to our delivery and exchange terms.", 12.5f, 0xFF7A6A62);
        termsLink.setGravity(Gravity.CENTER);
        // Mode 1 falls to the listener's default branch, which opens the delivery and returns
        // screen.
        termsLink.setOnClickListener(new CheckoutClickListener(this, 1));
        contentLayout.addView(termsLink);

        // The zones render before any quote exists, showing "…" as the fee, and are redrawn when
        // the quote arrives.
        renderZones();
        renderPayment();
        loadQuote();
        return root;
    }

    /**
     * Pull to refresh only asks for a new quote, and the form fields keep their values.
     */
    @Override
    public final void reload() { loadQuote(); }

    public final void renderPayment() {
        // The container is rebuilt from scratch so the selected card and the advance row always
        // follow paymentMethod.
        paymentContainer.removeAllViews();
        paymentContainer.addView(buildOptionCard("cod".equals(paymentMethod), R.drawable.hy_cod,
                "Cash on Delivery", "Pay a small advance by QR, the rest when it arrives", null, new CheckoutAction(this, 1)),
                UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f, 0f, 0f, 10f));
        // The advance row appears only under the cash on delivery card.
        if ("cod".equals(paymentMethod)) {
            android.widget.LinearLayout pctRow = UiHelper.horizontalRow(activity);
            pctRow.addView(UiHelper.bodyText(activity, "Advance:", 13.5f, 0xFF7A6A62),
                    UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 4f, 0f, 10f, 0f));
            // The fixed choices are 20, 30 and 50. 30 is labelled as suggested whatever the
            // configured default is. If advancePercent is another value, such as 40, no pill is
            // highlighted.
            int[] percentages = {20, 30, 50};
            for (int pct : percentages) {
                pctRow.addView(UiHelper.pillButton(activity, pct + "%" + (pct == 30 ? " · suggested" : ""),
                        pct == advancePercent, new ItemActionListener(this, pct, 1)),
                        UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f, 0f, 8f, 0f));
            }
            paymentContainer.addView(UiHelper.scrollable(activity, pctRow),
                    UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f, 0f, 0f, 12f));
        }
        // The QR card always comes last and carries a fixed badge.
        paymentContainer.addView(buildOptionCard("qr".equals(paymentMethod), R.drawable.hy_qr,
                "Full payment by QR", "Pay the whole amount now with eSewa, Khalti or bank QR", "Fastest", new CheckoutAction(this, 2)));
    }

    public final void renderSummary() {
        // Does nothing until a quote has arrived, or when the page was built with an empty bag.
        if (quote == null || summaryContainer == null) return;
        summaryContainer.removeAllViews();

        android.widget.LinearLayout card = UiHelper.verticalColumn(activity);
        card.setBackground(UiHelper.roundedRect(0xFFF3E9DC, UiHelper.dp(activity, 20f)));
        card.setPadding(UiHelper.dp(activity, 18f), UiHelper.dp(activity, 16f), UiHelper.dp(activity, 18f), UiHelper.dp(activity, 18f));

        JSONArray lines = quote.optJSONArray("lines");
        if (lines != null) {
            // Each quote line becomes a row with a thumbnail, the name, size and quantity, and the
            // line price on the right.
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.optJSONObject(i);
                android.widget.LinearLayout row = UiHelper.horizontalRow(activity);
                // A line without an image passes null to roundedImage.
                ImageView thumb = UiHelper.roundedImage(activity, line.optString("image", null), 10f);
                row.addView(thumb, UiHelper.makeLayoutParams(activity, 44, 54, 0f, 0f, 12f, 0f));
                android.widget.LinearLayout textCol = UiHelper.verticalColumn(activity);
                textCol.addView(UiHelper.createLabel(activity, line.optString("name"), 14f, 0xFF33231F));
                textCol.addView(UiHelper.bodyText(activity, "Size " + line.optString("size") + " · Qty " + line.optInt("qty"),
                        12.5f, 0xFF7A6A62));
                // Zero width with weight 1 lets the text column fill the space between the
                // thumbnail and the price.
                row.addView(textCol, new android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                row.addView(UiHelper.createLabel(activity, UiHelper.formatPrice(line.optInt("line")), 14f, 0xFF33231F));
                card.addView(row, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f, 0f, 0f, 10f));
            }
        }

        card.addView(UiHelper.divider(activity));
        card.addView(buildSummaryRow("Subtotal", UiHelper.formatPrice(quote.optInt("subtotal")), false));
        String feeDisplay;
        // A null delivery_fee means the fee is not priced for the zone, while 0 shows as "Free".
        if (quote.isNull("delivery_fee")) feeDisplay = "Confirmed on call";
        else feeDisplay = quote.optInt("delivery_fee") == 0 ? "Free" : UiHelper.formatPrice(quote.optInt("delivery_fee"));
        card.addView(buildSummaryRow("Delivery", feeDisplay, false));
        card.addView(UiHelper.divider(activity));
        card.addView(buildSummaryRow("Total", UiHelper.formatPrice(quote.optInt("total")), true));

        // The pay-now amount. For cash on delivery it is the quote's advance entry keyed by the
        // percentage as a string, e.g. advance {"30": 900} at 30% gives 900. It is 0 when the
        // advance object or that key is missing. For QR it is the whole total.
        int advanceDue = "cod".equals(paymentMethod) && quote.optJSONObject("advance") != null
                ? quote.optJSONObject("advance").optInt(String.valueOf(advancePercent))
                : ("cod".equals(paymentMethod) ? 0 : quote.optInt("total"));
        android.widget.LinearLayout payNowBox = UiHelper.horizontalRow(activity);
        payNowBox.setBackground(UiHelper.roundedRect(0xFFFFFFFF, UiHelper.dp(activity, 14f)));
        payNowBox.setPadding(UiHelper.dp(activity, 14f), UiHelper.dp(activity, 12f), UiHelper.dp(activity, 14f), UiHelper.dp(activity, 12f));
        android.widget.LinearLayout payNowText = UiHelper.verticalColumn(activity);
        payNowText.addView(UiHelper.createLabel(activity, "Pay now by QR", 14f, 0xFF33231F));
        // Under cash on delivery the remainder is the total minus the advance, e.g. 3000 − 900
        // gives 2100 on delivery.
        payNowText.addView(UiHelper.bodyText(activity,
                "cod".equals(paymentMethod) ? "Rest " + UiHelper.formatPrice(quote.optInt("total") - advanceDue) + " on delivery" : "Full amount, nothing on delivery",
                12.5f, 0xFF7A6A62));
        payNowBox.addView(payNowText, new android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        payNowBox.addView(UiHelper.boldText(activity, UiHelper.formatPrice(advanceDue), 17f, 0xFF6E4436));
        card.addView(payNowBox, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f, 10f, 0f, 0f));

        summaryContainer.addView(card);
    }

    public final void renderZones() {
        zoneContainer.removeAllViews();
        // Each entry holds a key, a title and an area description. The key is compared with zone
        // and looked up in the quote's fees.
        String[][] zoneDefs = {
                {"valley", "Inside Kathmandu Valley", "Kathmandu, Lalitpur, Bhaktapur"},
                {"outside", "Outside the Valley", "Anywhere else in Nepal"},
        };
        for (String[] def : zoneDefs) {
            String feeText;
            // Shows "…" while no quote has arrived. A missing fees object or a null fee for the
            // key shows "Confirmed on call", and a fee of 0 shows "Free".
            if (quote == null) {
                feeText = "…";
            } else {
                JSONObject fees = quote.optJSONObject("fees");
                if (fees != null && !fees.isNull(def[0])) {
                    int fee = fees.optInt(def[0]);
                    feeText = fee == 0 ? "Free" : UiHelper.formatPrice(fee);
                } else {
                    feeText = "Confirmed on call";
                }
            }
            // The TaggedRunnable is given the page and this zone's definition array.
            zoneContainer.addView(buildOptionCard(def[0].equals(zone), R.drawable.hy_pin,
                    def[1], def[2], feeText, new TaggedRunnable(this, 6, def)),
                    UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f, 0f, 0f, 10f));
        }
    }

    /**
     * Sends the bag and the current zone. The reply goes to CheckoutCallback mode 0, which stores
     * the quote and redraws the page.
     */
    public final void loadQuote() {
        JSONObject body = new JSONObject();
        try { body.put("items", UiHelper.bagPayload()).put("zone", zone); } catch (Exception ignored) {}
        ApiClient.post("bag/quote", body, new CheckoutCallback(this, 0));
    }

    public final android.widget.LinearLayout buildOptionCard(boolean selected, int iconDrawableRes, String title,
                                                             String subtitle, String badge, Runnable onSelect) {
        android.widget.LinearLayout card = UiHelper.horizontalRow(activity);
        card.setPadding(UiHelper.dp(activity, 14f), UiHelper.dp(activity, 14f),
                UiHelper.dp(activity, 14f), UiHelper.dp(activity, 14f));
        // A selected card gets a warmer fill and a darker, thicker border.
        android.graphics.drawable.GradientDrawable bg = UiHelper.borderedRect(selected ? 0xFFFFFBF6 : 0xFFFFFFFF, selected ? 0xFF6E4436 : 0xFFEADFD2,
                selected ? UiHelper.dp(activity, 1.6f) : UiHelper.dp(activity, 1f), UiHelper.dp(activity, 18f));
        card.setBackground(UiHelper.rippleOf(bg, 0x1A6E4436));

        View radio = new View(activity);
        // A selected option shows the radio as a thick 6dp ring, and an unselected one shows a
        // thin faint outline.
        radio.setBackground(selected
                ? UiHelper.borderedRect(0xFFFFFFFF, 0xFF6E4436, UiHelper.dp(activity, 6f), UiHelper.dp(activity, 11f))
                : UiHelper.borderedRect(0xFFFFFFFF, 0x5533231F, UiHelper.dp(activity, 1.5f), UiHelper.dp(activity, 11f)));
        card.addView(radio, UiHelper.makeLayoutParams(activity, 22, 22, 0f, 0f, 12f, 0f));

        ImageView icon = new ImageView(activity);
        icon.setImageResource(iconDrawableRes);
        icon.setColorFilter(selected ? 0xFF6E4436 : 0xFF7A6A62);
        card.addView(icon, UiHelper.makeLayoutParams(activity, 22, 22, 0f, 0f, 12f, 0f));

        android.widget.LinearLayout textCol = UiHelper.verticalColumn(activity);
        textCol.addView(UiHelper.createLabel(activity, title, 15f, 0xFF33231F));
        textCol.addView(UiHelper.bodyText(activity, subtitle, 12.5f, 0xFF7A6A62));
        card.addView(textCol, new android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        // The zone cards and the QR card pass a badge, while the cash on delivery card passes null
        // and gets none.
        if (badge != null) {
            card.addView(UiHelper.boldText(activity, badge, 13f, 0xFF6E4436),
                    UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 8f, 0f, 0f, 0f));
        }
        // The whole card is the tap target, running onSelect through RunnableClickListener.
        card.setOnClickListener(new RunnableClickListener(onSelect, 2));
        return card;
    }

    /**
     * With emphasize set, both texts become bold and larger; the total row uses this.
     */
    public final android.widget.LinearLayout buildSummaryRow(String label, String value, boolean emphasize) {
        android.widget.LinearLayout row = UiHelper.horizontalRow(activity);
        row.setPadding(0, UiHelper.dp(activity, 5f), 0, UiHelper.dp(activity, 5f));
        row.addView(emphasize
                ? UiHelper.boldText(activity, label, 16f, 0xFF33231F)
                : UiHelper.bodyText(activity, label, 14.5f, 0xFF7A6A62),
                new android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        row.addView(emphasize
                ? UiHelper.boldText(activity, value, 19f, 0xFF6E4436)
                : UiHelper.createLabel(activity, value, 14.5f, 0xFF33231F));
        return row;
    }

    /**
     * A numbered badge plus a title. The row sets its own layout params, so callers add it without
     * any.
     */
    public final android.widget.LinearLayout buildSectionHeader(String number, String title) {
        android.widget.LinearLayout row = UiHelper.horizontalRow(activity);
        TextView badge = UiHelper.boldText(activity, number, 12f, 0xFFFFFFFF);
        badge.setGravity(Gravity.CENTER);
        badge.setBackground(UiHelper.roundedRect(0xFF6E4436, UiHelper.dp(activity, 12f)));
        row.addView(badge, UiHelper.makeLayoutParams(activity, 24, 24, 0f, 0f, 10f, 0f));
        row.addView(UiHelper.titleText(activity, title, 23f));
        row.setLayoutParams(UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f, 14f, 0f, 14f));
        return row;
    }

    /**
     * The message stays visible until a later successful validation in CheckoutClickListener hides
     * the view.
     */
    public final void showError(String message) {
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    // Fields fall back to the last saved order details, then to the cached
    // logged-in user, then to an empty string.
    public static String optStringOrFallback(JSONObject primary, JSONObject fallback, String key) {
        // isNull is true for both a missing key and a JSON null. The "null" checks also drop a
        // literal "null" text. E.g. a saved city of "" with a cached user city of "Kathmandu"
        // gives "Kathmandu".
        String value = primary.isNull(key) ? "" : primary.optString(key);
        if ((value.isEmpty() || value.equals("null")) && !fallback.isNull(key)) value = fallback.optString(key);
        return value.equals("null") ? "" : value;
    }
}
