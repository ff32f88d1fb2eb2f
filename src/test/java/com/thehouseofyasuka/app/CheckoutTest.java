/*
 * Checkout tests run under Robolectric and drive the app through AppHarness helpers against the
 * shop API that ApiClient reaches. Each UI test starts the app, stores a bag with UiHelper, and
 * opens checkout from the bag tab, so the page sits on top of that tab's stack. Outcomes are read
 * back from the page's fields and views, the bag tab's page stack and the stored preferences for
 * bag, orders and details. The last test calls ApiClient.errorMessage directly to fix which
 * message wins for each status.
 */
package com.thehouseofyasuka.app;

import static com.thehouseofyasuka.app.AppHarness.bagLine;
import static com.thehouseofyasuka.app.AppHarness.click;
import static com.thehouseofyasuka.app.AppHarness.find;
import static com.thehouseofyasuka.app.AppHarness.screen;
import static com.thehouseofyasuka.app.AppHarness.settle;
import static com.thehouseofyasuka.app.AppHarness.toast;
import static com.thehouseofyasuka.app.AppHarness.waitFor;
import static com.thehouseofyasuka.app.AppHarness.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import app.shop.ApiClient;
import app.shop.BagPage;
import app.shop.CheckoutPage;
import app.shop.OrderDetailPage;
import app.shop.Page;
import app.shop.UiHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * With the paused looper, posted main-thread work waits until settle or waitFor drives it, so a
 * check made right after a click sees the state before any reply is handled.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CheckoutTest {
    @Rule
    public final TestRule finishAppWork = AppHarness.FINISH_APP_WORK;

    /**
     * A bag of one line built by the harness; the arguments keep bagLine's order: id, slug, name,
     * price, size, qty.
     */
    private static JSONArray bag(int id, String slug, String name, int price, String size, int qty) throws JSONException {
        return new JSONArray().put(bagLine(id, slug, name, price, size, qty));
    }

    /** Opens checkout the way a user does: the bag tab, then its Checkout button. */
    private static CheckoutPage openCheckout(MainActivity activity, JSONArray bag) {
        // The bag is stored before the Bag tab is tapped, so the bag page has the line and a
        // CHECKOUT button to show.
        UiHelper.saveBag(bag);
        click(activity.tabBar, "Bag");
        waitForText(screen(activity), "CHECKOUT");
        click(screen(activity), "CHECKOUT");
        List<Page> stack = activity.stackFor("bag");
        // The Checkout button pushes the page onto the bag tab's stack, so the newest entry is the
        // checkout page.
        CheckoutPage page = (CheckoutPage) stack.get(stack.size() - 1);
        // The summary amounts come from the quote, so no test looks at them before it has arrived.
        waitFor(() -> page.quote != null);
        return page;
    }

    /**
     * Only the text is set; nothing is typed key by key.
     */
    private static void type(EditText field, String text) {
        field.setText(text);
    }

    @Test
    public void checkoutPrefillsQuotesByZoneAndPaymentAndPlacesTheOrder() throws Exception {
        MainActivity activity = AppHarness.start();
        // Saved details have a name and phone but an empty city and address, and the user has all
        // three; the page takes the name from details and falls back to the user's city and
        // address.
        UiHelper.prefs.edit()
                .putString("details", new JSONObject().put("name", "Sita Gurung").put("phone", "9812345670").put("whatsapp", "")
                        .put("city", "").put("address", "").put("zone", "outside").toString())
                .putString("user", new JSONObject().put("name", "Other Name").put("city", "Pokhara").put("address", "Lakeside 4").toString())
                .apply();
        CheckoutPage page = openCheckout(activity, bag(104, "ribbed-knit-top", "Ribbed Knit Top", 1400, "S", 1));
        View root = page.rootView;
        // Saved details first, then the user; the saved zone is used.
        assertEquals("Sita Gurung", page.nameField.getText().toString());
        assertEquals("9812345670", page.phoneField.getText().toString());
        assertEquals("", page.whatsappField.getText().toString());
        assertEquals("Pokhara", page.cityField.getText().toString());
        assertEquals("Lakeside 4", page.addressField.getText().toString());
        assertEquals("outside", page.zone);
        // Zone fees and the summary from the quote: 1,400 + 200, 30% advance now.
        assertNotNull(find(root, "Rs. 100"));
        assertNotNull(find(root, "Rs. 200"));
        assertNotNull(find(root, "Rs. 1,600"));
        // The 480 is 30% of the 1,600 total, which leaves 1,120 to pay on delivery.
        assertNotNull(find(root, "Rs. 480"));
        assertNotNull(find(root, "Rest Rs. 1,120 on delivery"));

        // A zone tap quotes again.
        click(root, "Inside Kathmandu Valley");
        assertEquals("valley", page.zone);
        // Inside the valley the fee drops to 100, giving 1,400 + 100 = 1,500, and 30% of that is
        // 450.
        waitForText(root, "Rs. 1,500");
        assertNotNull(find(root, "Rs. 450"));
        // The advance pills and the payment cards redraw the amount due now.
        click(root, "50%");
        // Half of 1,500 is 750 now and 750 on delivery.
        assertNotNull(find(root, "Rest Rs. 750 on delivery"));
        click(root, "Full payment by QR");
        assertEquals("qr", page.paymentMethod);
        // Full payment by QR has no advance to choose, so the percentage pills are gone.
        assertNull(find(root, "50%"));
        assertNotNull(find(root, "Full amount, nothing on delivery"));
        click(root, "Cash on Delivery");
        assertEquals("cod", page.paymentMethod);
        // Switching back to cash on delivery keeps the 50% picked before, so 750 is still due on
        // delivery.
        assertNotNull(find(root, "Rest Rs. 750 on delivery"));

        click(root, "PLACE ORDER");
        List<Page> stack = activity.stackFor("bag");
        waitFor(() -> stack.get(stack.size() - 1) instanceof OrderDetailPage);
        // Checkout is replaced by the order page, over the bag.
        assertEquals(2, stack.size());
        assertTrue(stack.get(0) instanceof BagPage);
        OrderDetailPage order = (OrderDetailPage) stack.get(1);
        assertTrue(order.justPlaced);
        assertSame(order.rootView, screen(activity));
        // The thank-you line uses only the first name, Sita from Sita Gurung, and the summary
        // keeps the 50% advance.
        assertNotNull(find(screen(activity), "Thank you, Sita!"));
        assertNotNull(find(screen(activity), "50% advance, rest on delivery"));
        assertNotNull(toast(activity, "Order placed. Thank you!"));
        // The order's number and token are kept, the bag is empty, the details are saved.
        JSONObject kept = UiHelper.loadOrders().getJSONObject(0);
        assertEquals(order.orderNumber, kept.getString("number"));
        assertEquals(order.token, kept.getString("token"));
        assertTrue(order.orderNumber.startsWith("ORD-"));
        assertEquals(0, UiHelper.loadBag().length());
        // The details saved on placing take the zone from the valley tap and the city filled in
        // from the user.
        assertEquals("valley", UiHelper.loadDetails().getString("zone"));
        assertEquals("Pokhara", UiHelper.loadDetails().getString("city"));
    }

    @Test
    public void aServerErrorRestoresTheButtonAndShowsTheMessage() throws Exception {
        MainActivity activity = AppHarness.start();
        // Size L of this dress is sold out: the server refuses the order.
        CheckoutPage page = openCheckout(activity, bag(101, "linen-wrap-dress", "Linen Wrap Dress", 3200, "L", 1));
        type(page.nameField, "Maya Tamang");
        type(page.phoneField, "9761111111");
        type(page.cityField, "Lalitpur");
        type(page.addressField, "Jawalakhel, near the zoo");
        page.placeOrderButton.performClick();
        // Checked before the looper runs: on the click the button already shows its busy text and
        // any earlier error is hidden.
        assertEquals("PLACING ORDER…", page.placeOrderButton.getText().toString());
        assertEquals(View.GONE, page.errorView.getVisibility());
        waitFor(() -> !page.placing);
        assertEquals("PLACE ORDER", page.placeOrderButton.getText().toString());
        // Once the refusal is handled the button gets its normal label and full opacity back.
        assertEquals(1f, page.placeOrderButton.getAlpha(), 0f);
        assertEquals(View.VISIBLE, page.errorView.getVisibility());
        assertEquals("Linen Wrap Dress in size L is sold out now. Please remove it or choose another size.", page.errorView.getText().toString());
        List<Page> stack = activity.stackFor("bag");
        // After the refusal checkout stays on top, the bag keeps its line and no order is stored.
        assertSame(page, stack.get(stack.size() - 1));
        assertEquals(1, UiHelper.loadBag().length());
        assertEquals(0, UiHelper.loadOrders().length());
    }

    @Test
    public void placeOrderChecksEachFieldWithItsOwnMessage() throws Exception {
        MainActivity activity = AppHarness.start();
        CheckoutPage page = openCheckout(activity, bag(104, "ribbed-knit-top", "Ribbed Knit Top", 1400, "M", 1));
        // Each row breaks only one field and leaves the fields before it valid, so the message
        // shows which check failed and the order of the checks.
        String[][] cases = {
                // name, phone, whatsapp, city, address, message
                {"S", "9812345678", "", "Dharan", "Bhanu Chowk", "Please write your full name."},
                {"Sita Rai", "98123", "", "Dharan", "Bhanu Chowk", "Please enter a valid 10-digit Nepali mobile number (98XXXXXXXX)."},
                {"Sita Rai", "9512345678", "", "Dharan", "Bhanu Chowk", "Please enter a valid 10-digit Nepali mobile number (98XXXXXXXX)."},
                {"Sita Rai", "97798123456789", "", "Dharan", "Bhanu Chowk", "Please enter a valid 10-digit Nepali mobile number (98XXXXXXXX)."},
                {"Sita Rai", "+977 98-1234 5678", "12345", "Dharan", "Bhanu Chowk", "Please enter your WhatsApp number as 10 digits (98XXXXXXXX), or leave it empty."},
                {"Sita Rai", "9812345678", "+977 9612345678", " ", "Bhanu Chowk", "Please write your city or town."},
                {"Sita Rai", "9812345678", "", "Dharan", " abc ", "Please write your full address so the courier can find you."},
        };
        // Matches cases row by row: the field that must hold the focus after that row fails.
        EditText[] focus = {page.nameField, page.phoneField, page.phoneField, page.phoneField, page.whatsappField, page.cityField, page.addressField};
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            type(page.nameField, c[0]);
            type(page.phoneField, c[1]);
            type(page.whatsappField, c[2]);
            type(page.cityField, c[3]);
            type(page.addressField, c[4]);
            page.placeOrderButton.performClick();
            settle();
            // The expected message is the assertion label, so a failure names the row.
            assertFalse(c[5], page.placing);
            assertEquals(View.VISIBLE, page.errorView.getVisibility());
            assertEquals(c[5], page.errorView.getText().toString());
            assertTrue(c[5], focus[i].isFocused());
        }
        // A rejected form never enters the placing state, so the button label stays unchanged.
        assertEquals("PLACE ORDER", page.placeOrderButton.getText().toString());

        // A +977 prefix and separators are accepted; the bare digits are sent and saved.
        type(page.phoneField, "+977 98-1234 5678");
        type(page.whatsappField, "977 9612345678");
        type(page.addressField, "Bhanu Chowk");
        page.placeOrderButton.performClick();
        // Right after the click the request is under way and the details are already saved,
        // reduced to bare digits.
        assertTrue(page.placing);
        assertEquals(View.GONE, page.errorView.getVisibility());
        assertEquals("9812345678", UiHelper.loadDetails().getString("phone"));
        assertEquals("9612345678", UiHelper.loadDetails().getString("whatsapp"));
        List<Page> stack = activity.stackFor("bag");
        // The test waits for the order page so that the order request finishes before the test
        // ends.
        waitFor(() -> stack.get(stack.size() - 1) instanceof OrderDetailPage);
    }

    @Test
    public void errorMessagePrefersFieldErrorsThenFixedLinesThenTheMessage() throws Exception {
        JSONObject fieldError = new JSONObject().put("errors", new JSONObject().put("phone", new JSONArray().put("Bad phone.")))
                .put("message", "The given data was invalid.");
        // A field's first error wins over every status line.
        assertEquals("Bad phone.", ApiClient.errorMessage(fieldError, 422));
        assertEquals("Bad phone.", ApiClient.errorMessage(fieldError, 500));
        assertEquals("Bad phone.", ApiClient.errorMessage(fieldError, 429));
        // Without one, 429 and 5xx have their own lines, whatever the message.
        JSONObject message = new JSONObject().put("message", "Slow down.").put("errors", new JSONObject().put("phone", new JSONArray()));
        assertEquals("Too many tries at once. Please wait a minute and try again.", ApiClient.errorMessage(message, 429));
        assertEquals("Something went wrong on our side. Please try again in a moment.", ApiClient.errorMessage(message, 503));
        // 404 keeps a message and has its own line only without one.
        assertEquals("Slow down.", ApiClient.errorMessage(message, 404));
        assertEquals("This is no longer available.", ApiClient.errorMessage(new JSONObject(), 404));
        // Otherwise the message, or a general line.
        assertEquals("Slow down.", ApiClient.errorMessage(message, 422));
        // A 400 with no message gets the general line.
        assertEquals("Something went wrong. Please try again.", ApiClient.errorMessage(new JSONObject(), 400));
    }
}
