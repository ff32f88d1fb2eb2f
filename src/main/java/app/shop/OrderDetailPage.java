/*
 * Renders one order from its JSON as stacked cards: an opening banner or header, a status tracker,
 * a payment section, the item list with totals, and the delivery address, followed by action
 * buttons. If an order was passed in, buildView binds it at once. Otherwise it shows a skeleton
 * and calls fetchOrder, which requests the order by number and token through ApiClient with a
 * RequestCallback; reload repeats that same request. bindOrder reads only the order field and the
 * uploading flag, so anything that changes either must call bindOrder again for the page to show
 * it. Every card goes into contentLayout, which bindOrder empties first.
 */
package app.shop;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.thehouseofyasuka.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

// Shows one order; right after checkout it opens with a thank-you banner on top.
public final class OrderDetailPage extends Page {

    /**
     * orderNumber and token together form the fetch path, and orderNumber also appears in the
     * title and banner text.
     */
    public final String orderNumber;
    public final String token;
    /**
     * Picks the thank-you banner over the plain header and adds the Continue shopping button at
     * the bottom.
     */
    public final boolean justPlaced;

    /**
     * Public and mutable; bindOrder reads it without a null check, so it must hold an order before
     * bindOrder runs.
     */
    public JSONObject order;
    /**
     * Read only when the upload button is built: while true the button reads Uploading… whatever
     * the payment status.
     */
    public boolean uploading = false;

    public OrderDetailPage(String orderNumber, String token, JSONObject order, boolean justPlaced) {
        this.orderNumber     = orderNumber;
        this.token       = token;
        this.order       = order;
        this.justPlaced  = justPlaced;
    }

    /**
     * An order handed in up front is drawn with no request; a null order shows a placeholder
     * skeleton and starts a fetch.
     */
    @Override public final FrameLayout buildView() {
        FrameLayout frame = buildPageLayout("Order " + orderNumber, true);
        if (order != null) {
            bindOrder();
        } else {
            contentLayout.addView(buildSkeleton(3));
            fetchOrder();
        }
        return frame;
    }

    /**
     * Reload always refetches, even when an order object is already held.
     */
    @Override public final void reload() { fetchOrder(); }

    /**
     * Shared white shell for the status, payment, items and delivery sections; each caller adds
     * its children and attaches the card to contentLayout with its own bottom margin.
     */
    public final LinearLayout createCard() {
        LinearLayout card = UiHelper.verticalColumn(activity);
        card.setBackground(UiHelper.roundedRect(0xFFFFFFFF, UiHelper.dp(activity, 20)));
        card.setPadding(UiHelper.dp(activity,18), UiHelper.dp(activity,16),
            UiHelper.dp(activity,18), UiHelper.dp(activity,18));
        card.setElevation(UiHelper.dp(activity,1));
        return card;
    }

    // Loads the order by its id and token.
    public final void fetchOrder() {
        // The path is orders/, then the order number, a slash and the token; the RequestCallback
        // built with this page and 0 receives the response.
        ApiClient.get("orders/" + orderNumber + "/" + token, new RequestCallback(this, 0));
    }

    public final void bindOrder() {
        // Emptying first removes the skeleton that buildView adds and any cards from an earlier
        // bind, so binding twice does not stack duplicates.
        contentLayout.removeAllViews();

        if (justPlaced) {
            LinearLayout thanks = UiHelper.verticalColumn(activity);
            thanks.setGravity(Gravity.CENTER_HORIZONTAL);
            thanks.setBackground(UiHelper.gradientFill(0xFF3A2420, UiHelper.dp(activity,24), 0xFF6E4436));
            thanks.setPadding(UiHelper.dp(activity,20), UiHelper.dp(activity,26),
                UiHelper.dp(activity,20), UiHelper.dp(activity,24));

            // The check mark springs in once the page opens.
            ImageView check = new ImageView(activity);
            check.setImageResource(R.drawable.ic_check);
            check.setColorFilter(0xFF2A1A17);
            check.setPadding(UiHelper.dp(activity,12), UiHelper.dp(activity,12),
                UiHelper.dp(activity,12), UiHelper.dp(activity,12));
            check.setBackground(UiHelper.gradientFill(0xFFF1DDB0, UiHelper.dp(activity,28), 0xFFC9A46A));
            thanks.addView(check, UiHelper.makeLayoutParams(activity,56,56,0,0,0,14));

            // The first name is the trimmed name up to its first space, so "First Last" gives
            // "First". With no space the whole name is used, and a missing name gives an empty
            // string because optString returns one. After trim a space can't be at index 0, so
            // space > 0 just means a space was found.
            String name = order.optString("name").trim();
            int space = name.indexOf(' ');
            String firstName = space > 0 ? name.substring(0, space) : name;
            TextView heading = UiHelper.titleText(activity, "Thank you, " + firstName + "!", 28);
            heading.setTextColor(Color.WHITE);
            heading.setGravity(Gravity.CENTER);
            thanks.addView(heading);

            TextView note = UiHelper.bodyText(activity,
                "Your order " + orderNumber + " is placed. We will call you soon to confirm.",
                14.5f, 0xE6FFFFFF);
            note.setGravity(Gravity.CENTER);
            thanks.addView(note, UiHelper.makeLayoutParams(activity,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,0,6,0,0));

            contentLayout.addView(thanks, UiHelper.makeLayoutParams(activity,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,0,0,0,22));

            // The scale is set to 0.2 before the animation starts, so the check grows to full size
            // over 420 ms. The overshoot interpolator with tension 2 carries it briefly past 1
            // before it settles.
            check.setScaleX(0.2f);
            check.setScaleY(0.2f);
            check.animate().scaleX(1f).scaleY(1f).setDuration(420)
                .setInterpolator(new OvershootInterpolator(2f)).start();
        } else {
            // placed_at goes through HomePageView.parseTimestamp. A result of 0 or any thrown
            // exception leaves placedText empty, so the header then reads just "Placed".
            String placedAt = order.optString("placed_at");
            String placedText = "";
            try {
                long millis = HomePageView.parseTimestamp(placedAt);
                if (millis != 0L) {
                    // The English locale keeps month names and AM/PM in English whatever the
                    // device language. The pattern gives the day without a leading zero, the short
                    // month, the year and a 12-hour time.
                    placedText = new SimpleDateFormat("d MMM yyyy, h:mm a", Locale.ENGLISH).format(new Date(millis));
                }
            } catch (Exception ignored) {}
            addSectionHeader("Your order", orderNumber, "Placed " + placedText);
        }

        // ── Status card ────────────────────────────────────────────────────────────────────
        LinearLayout statusCard = createCard();
        String status = order.optString("status");
        statusCard.addView(UiHelper.eyebrowLabel(activity, "Status"));
        statusCard.addView(UiHelper.titleText(activity, order.optString("status_label"), 24),
            UiHelper.makeLayoutParams(activity,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,0,4,0,14));

        // A cancelled order gets a fixed message instead of the step tracker.
        if ("cancelled".equals(status)) {
            statusCard.addView(UiHelper.bodyText(activity,
                "This order was cancelled. Message us if this is a mistake.", 14, 0xFF7A6A62));
        } else {
            // currentStep is the index of the last entry in steps that equals status. With steps
            // [placed, confirmed, packed] and status packed it is 2. Missing steps or no match
            // leave it at 0, which still fills the first dot.
            JSONArray steps = order.optJSONArray("steps");
            int currentStep = 0;
            if (steps != null)
                for (int i = 0; i < steps.length(); i++) if (steps.optString(i).equals(status)) currentStep = i;
            // Columns 0 to 4 always take these fixed labels by position. Only columns past the
            // fifth fall back to the raw string from steps, for example columns 5 and 6 of a
            // seven-entry list.
            String[] labels = {"Placed","Confirmed","Packed","On the way","Delivered"};

            LinearLayout stepsRow = UiHelper.horizontalRow(activity);
            // Without a steps array the tracker still draws five columns, matching the five fixed
            // labels.
            int count = steps == null ? 5 : steps.length();
            for (int i = 0; i < count; i++) {
                LinearLayout col = UiHelper.verticalColumn(activity);
                col.setGravity(Gravity.CENTER_HORIZONTAL);

                LinearLayout line = UiHelper.horizontalRow(activity);
                View left = new View(activity);
                // Colour 0 is fully transparent, so column 0 has no visible left connector. Later
                // left connectors are brown up to and including the current column.
                left.setBackgroundColor(i == 0 ? 0 : (i <= currentStep ? 0xFF6E4436 : 0xFFEADFD2));
                View dot = new View(activity);
                // Reached steps get a filled brown dot; later ones get a white dot with a 2 dp
                // grey border.
                dot.setBackground(i <= currentStep ? UiHelper.roundedRect(0xFF6E4436, UiHelper.dp(activity,8))
                    : UiHelper.borderedRect(0xFFFFFFFF, 0xFFEADFD2, UiHelper.dp(activity,2), UiHelper.dp(activity,8)));
                View right = new View(activity);
                // A right connector is filled only before the current step, so the line stops at
                // the current dot. For example, with currentStep = 2, columns 0 and 1 have a brown right
                // side, column 2 has a brown left side and a grey right side.
                right.setBackgroundColor(i == count-1 ? 0 : (i < currentStep ? 0xFF6E4436 : 0xFFEADFD2));

                // Both connectors take weight 1 around the fixed 16 dp dot. This centres the dot,
                // and each column's right half meets the next column's left half to form one
                // continuous track.
                line.addView(left, new LinearLayout.LayoutParams(0, UiHelper.dp(activity,2), 1f));
                line.addView(dot, new LinearLayout.LayoutParams(UiHelper.dp(activity,16), UiHelper.dp(activity,16)));
                line.addView(right, new LinearLayout.LayoutParams(0, UiHelper.dp(activity,2), 1f));
                col.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // Labels of reached steps are dark; the rest are muted.
                TextView label = UiHelper.bodyText(activity, i < labels.length ? labels[i] : steps.optString(i),
                    11, i <= currentStep ? 0xFF33231F : 0xFF7A6A62);
                label.setGravity(Gravity.CENTER);
                col.addView(label, UiHelper.makeLayoutParams(activity,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,0,6,0,0));
                // Every column has zero width and weight 1, so all steps share the row equally.
                stepsRow.addView(col, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            statusCard.addView(stepsRow);
        }
        contentLayout.addView(statusCard, UiHelper.makeLayoutParams(activity,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,0,0,0,16));

        // ── Payment card ───────────────────────────────────────────────────────────────────
        boolean paid = "paid".equals(order.optString("payment_status"));
        boolean uploaded = "submitted".equals(order.optString("payment_status"));
        LinearLayout payCard = createCard();
        payCard.addView(UiHelper.eyebrowLabel(activity, "Payment"));
        payCard.addView(UiHelper.titleText(activity, order.optString("payment_label"), 21),
            UiHelper.makeLayoutParams(activity,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,0,4,0,4));

        // Badge colour is green when paid, gold when submitted and brown otherwise.
        int statusColor = paid ? 0xFF1F7A4D : (uploaded ? 0xFFB08A55 : 0xFF6E4436);
        // For the badge background, & binds tighter than |, so the colour keeps its RGB and its
        // alpha becomes 0x1F. For paid, 0xFF1F7A4D becomes 0x1F1F7A4D, about 12 percent opacity.
        TextView payStatus = UiHelper.boldText(activity, order.optString("payment_status_label"),
            11.5f, statusColor);
        // Same hue as the text, at low alpha, behind the badge.
        payStatus.setBackground(UiHelper.roundedRect(statusColor & 0xFFFFFF | 0x1F000000,
            UiHelper.dp(activity,12)));
        payStatus.setPadding(UiHelper.dp(activity,10), UiHelper.dp(activity,4),
            UiHelper.dp(activity,10), UiHelper.dp(activity,4));
        payCard.addView(payStatus, UiHelper.makeLayoutParams(activity,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,0,4,0,10));

        // The pay section shows while the order is unpaid and not cancelled, including after a
        // screenshot was submitted, so the user can send another.
        if (!paid && !"cancelled".equals(order.optString("status"))) {
            // How much to pay right now.
            LinearLayout payBox = UiHelper.horizontalRow(activity);
            payBox.setBackground(UiHelper.roundedRect(0xFFF3E9DC, UiHelper.dp(activity,14)));
            payBox.setPadding(UiHelper.dp(activity,14), UiHelper.dp(activity,12),
                UiHelper.dp(activity,14), UiHelper.dp(activity,12));
            LinearLayout amountTexts = UiHelper.verticalColumn(activity);
            amountTexts.addView(UiHelper.createLabel(activity, "Pay now by QR", 14.5f, 0xFF33231F));
            // Cash-on-delivery orders show advance_percent as an advance, so 30 gives "30%
            // advance, rest on delivery". Any other method shows "Full amount". The amount beside
            // it always comes from pay_now.
            amountTexts.addView(UiHelper.bodyText(activity,
                "cod".equals(order.optString("payment_method"))
                    ? order.optInt("advance_percent") + "% advance, rest on delivery" : "Full amount",
                12.5f, 0xFF7A6A62));
            payBox.addView(amountTexts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            payBox.addView(UiHelper.boldText(activity, UiHelper.formatPrice(order.optInt("pay_now")),
                19, 0xFF6E4436));
            payCard.addView(payBox, UiHelper.makeLayoutParams(activity,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,0,0,0,12));

            JSONArray qrList = order.optJSONArray("qr");
            // A missing or empty qr array falls back to a note saying the QR will come over
            // WhatsApp.
            if (qrList != null && qrList.length() > 0) {
                // QR codes sit side by side, each about half the screen width.
                LinearLayout qrRow = UiHelper.horizontalRow(activity);
                qrRow.setGravity(Gravity.TOP);

                for (int i = 0; i < qrList.length(); i++) {
                    JSONObject qr = qrList.optJSONObject(i);
                    LinearLayout slot = UiHelper.verticalColumn(activity);
                    slot.setGravity(Gravity.CENTER_HORIZONTAL);
                    slot.setBackground(UiHelper.borderedRect(0xFFFFFFFF, 0xFFEADFD2,
                        UiHelper.dp(activity,1), UiHelper.dp(activity,16)));
                    slot.setPadding(UiHelper.dp(activity,10), UiHelper.dp(activity,10),
                        UiHelper.dp(activity,10), UiHelper.dp(activity,10));

                    // optString with a null fallback gives null, not an empty string, when image
                    // is absent.
                    ImageView qrImage = UiHelper.roundedImage(activity, qr.optString("image", null), 10);
                    qrImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    slot.addView(UiHelper.wrapInRatioFrame(activity, qrImage, 1f),
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    slot.addView(UiHelper.createLabel(activity, qr.optString("name"), 13.5f, 0xFF33231F),
                        UiHelper.makeLayoutParams(activity,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,0,8,0,0));
                    // The account line appears only when account is non-empty.
                    if (!qr.optString("account").isEmpty())
                        slot.addView(UiHelper.bodyText(activity, qr.optString("account"), 12, 0xFF7A6A62));

                    // This is a width in dp: screen pixels divided by density, minus 92, then
                    // halved. A 360 dp wide screen gives (360 − 92) / 2 = 134, and the int cast
                    // drops any fraction.
                    float width = (activity.getResources().getDisplayMetrics().widthPixels
                        / activity.getResources().getDisplayMetrics().density - 92) / 2f;
                    qrRow.addView(slot, UiHelper.makeLayoutParams(activity, (int) width, ViewGroup.LayoutParams.WRAP_CONTENT, 0,0,10,0));
                }
                payCard.addView(UiHelper.scrollable(activity, qrRow),
                    UiHelper.makeLayoutParams(activity,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,0,0,0,12));

                payCard.addView(UiHelper.bodyText(activity,
                    "Tip: take a screenshot of the QR, open eSewa, Khalti or your bank app and " +
                    "scan it from your gallery.", 12.5f, 0xFF7A6A62),
                    UiHelper.makeLayoutParams(activity,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,0,0,0,12));
            } else {
                payCard.addView(UiHelper.bodyText(activity,
                    "We will send you the payment QR on WhatsApp.", 13.5f, 0xFF7A6A62),
                    UiHelper.makeLayoutParams(activity,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,0,0,0,12));
            }

            // A submitted screenshot adds this confirmation note above the button.
            if (uploaded) {
                payCard.addView(UiHelper.bodyText(activity,
                    "We received your screenshot and will confirm it soon. You can send another if needed.",
                    13.5f, 0xFF33231F), UiHelper.makeLayoutParams(activity,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,0,0,0,10));
            }
            // Label priority: uploading wins, then submitted, else the first-upload text. The tap
            // goes to MainNavClickListener with action 0.
            payCard.addView(UiHelper.styledButton(activity,
                uploading ? "Uploading…" : (uploaded ? "Send another screenshot" : "Upload payment screenshot"),
                0, new MainNavClickListener(this, 0)));
        }
        contentLayout.addView(payCard, UiHelper.makeLayoutParams(activity,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,0,0,0,16));

        // ── Items card ─────────────────────────────────────────────────────────────────────
        LinearLayout itemsCard = createCard();
        itemsCard.addView(UiHelper.eyebrowLabel(activity, "Your pieces"));
        JSONArray items = order.optJSONArray("items");
        // A missing items array leaves only the heading, divider and totals.
        if (items != null) for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            LinearLayout row = UiHelper.horizontalRow(activity);
            row.addView(UiHelper.roundedImage(activity, item.optString("image", null), 10),
                UiHelper.makeLayoutParams(activity,52,64,0,0,12,0));
            LinearLayout texts = UiHelper.verticalColumn(activity);
            texts.addView(UiHelper.createLabel(activity, item.optString("name"), 14.5f, 0xFF33231F));
            texts.addView(UiHelper.bodyText(activity,
                "Size " + item.optString("size") + " · Qty " + item.optInt("qty"), 12.5f, 0xFF7A6A62));
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            row.addView(UiHelper.createLabel(activity,
                UiHelper.formatPrice((long) item.optInt("price") * item.optInt("qty")), 14, 0xFF33231F));
            itemsCard.addView(row, UiHelper.makeLayoutParams(activity,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,0,12,0,0));
        }
        itemsCard.addView(UiHelper.divider(activity));
        itemsCard.addView(makeRow("Subtotal", UiHelper.formatPrice(order.optInt("subtotal")), false));
        // isNull is true both for a missing key and for JSON null, and either shows "Confirmed on
        // call". A fee of 0 shows "Free"; anything else is formatted as a price.
        itemsCard.addView(makeRow("Delivery",
            order.isNull("delivery_fee") ? "Confirmed on call"
                : (order.optInt("delivery_fee") == 0 ? "Free" : UiHelper.formatPrice(order.optInt("delivery_fee"))), false));
        // Subtotal, delivery and total are shown as sent; nothing is summed here.
        itemsCard.addView(makeRow("Total", UiHelper.formatPrice(order.optInt("total")), true));
        contentLayout.addView(itemsCard, UiHelper.makeLayoutParams(activity,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,0,0,0,16));

        // ── Ship to ──────────────────────────────────────────────────────────────────────
        LinearLayout shipCard = createCard();
        shipCard.addView(UiHelper.eyebrowLabel(activity, "Delivering to"));
        shipCard.addView(UiHelper.createLabel(activity,
            order.optString("name") + " · " + order.optString("phone"), 15, 0xFF33231F),
            UiHelper.makeLayoutParams(activity,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,0,6,0,2));
        shipCard.addView(UiHelper.bodyText(activity,
            order.optString("address") + ", " + order.optString("city"), 14, 0xFF7A6A62));
        contentLayout.addView(shipCard, UiHelper.makeLayoutParams(activity,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,0,0,0,18));

        // The WhatsApp button appears only when the order carries a non-empty whatsapp value,
        // which is handed to ActionClickListener with action 5.
        String whatsapp = order.optString("whatsapp");
        if (!whatsapp.isEmpty()) contentLayout.addView(UiHelper.styledButton(activity,
            "Message us about this order", 2, new ActionClickListener(this, 5, whatsapp)),
            UiHelper.makeLayoutParams(activity,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,0,0,0,10));
        // The call button always appears and is handled by MainNavClickListener action 1.
        contentLayout.addView(UiHelper.styledButton(activity,
            "Call +977 9800000000", 1,
            new MainNavClickListener(this, 1)),
            UiHelper.makeLayoutParams(activity,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,0,0,0,10));
        // Continue shopping follows only a just-placed order, and it is added with default layout
        // params and no bottom margin.
        if (justPlaced) contentLayout.addView(UiHelper.styledButton(activity,
            "Continue shopping", 1,
            new MainNavClickListener(this, 2)));
    }

    /**
     * The label takes all spare width (weight 1), which pushes the value to the right edge. Bold
     * rows are larger and use the accent color.
     */
    public final LinearLayout makeRow(String label, String value, boolean bold) {
        LinearLayout row = UiHelper.horizontalRow(activity);
        // Padding of 5 dp above and below spaces the totals rows without margins.
        row.setPadding(0, UiHelper.dp(activity,5), 0, UiHelper.dp(activity,5));
        row.addView(bold ? UiHelper.boldText(activity, label, 16, 0xFF33231F)
                : UiHelper.bodyText(activity, label, 14.5f, 0xFF7A6A62),
            new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        row.addView(bold ? UiHelper.boldText(activity, value, 18, 0xFF6E4436)
                : UiHelper.createLabel(activity, value, 14.5f, 0xFF33231F));
        return row;
    }
}
