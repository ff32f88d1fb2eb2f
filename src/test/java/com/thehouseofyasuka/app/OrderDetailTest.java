/*
 * Opens an order's detail page in a started MainActivity under Robolectric's paused looper, then
 * checks what the page shows and how its payment screenshot upload behaves. Each test first places
 * an order straight through the checkout API to get a number and token. It then pushes an
 * OrderDetailPage built from them. pickImage plays the image picker: it registers a content Uri
 * that yields chosen bytes, taps the screenshot button and hands that Uri back as the picker's
 * result. The proofs the server stored for the order show whether an upload arrived and how it was
 * scaled.
 */
package com.thehouseofyasuka.app;

import static com.thehouseofyasuka.app.AppHarness.api;
import static com.thehouseofyasuka.app.AppHarness.click;
import static com.thehouseofyasuka.app.AppHarness.find;
import static com.thehouseofyasuka.app.AppHarness.screen;
import static com.thehouseofyasuka.app.AppHarness.server;
import static com.thehouseofyasuka.app.AppHarness.texts;
import static com.thehouseofyasuka.app.AppHarness.toast;
import static com.thehouseofyasuka.app.AppHarness.waitFor;
import static com.thehouseofyasuka.app.AppHarness.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.shop.OrderDetailPage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OrderDetailTest {
    @Rule
    public final TestRule finishAppWork = AppHarness.FINISH_APP_WORK;

    /** Places an order on the stand-in directly: {number, token}. */
    private static JSONObject placeOrder(String phone, String payment) throws Exception {
        // Two of item 104 in size M, sent to the outside zone with an advance of 20. The first
        // test's figures follow from this body: Rs. 2,800 for the items and Rs. 3,000 in total.
        JSONObject body = new JSONObject()
                .put("items", new JSONArray().put(new JSONObject().put("id", 104).put("size", "M").put("qty", 2)))
                .put("name", "Asha Shrestha").put("phone", phone).put("whatsapp", phone).put("zone", "outside")
                .put("city", "Pokhara").put("address", "Lakeside Road 6").put("note", "").put("payment", payment).put("advance", 20);
        // Only the reply's order object is kept. Tests read its number and token, and the second
        // test also binds it to a page as that page's order.
        return api("POST", "checkout", body, null, 200).getJSONObject("order");
    }

    private static OrderDetailPage open(MainActivity activity, String number, String token) {
        OrderDetailPage page = new OrderDetailPage(number, token, null, false);
        activity.pushScreen(page);
        // The looper is paused, so settle is called to let the work queued by the push run before
        // the caller reads the screen.
        AppHarness.settle();
        return page;
    }

    /**
     * Builds a PNG whose left half is one solid colour and whose right half is another. The first
     * test sends a 2400 by 1200 one to check scaling; the second sends a 40 by 30 one.
     */
    private static byte[] png(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) image.setRGB(x, y, x < width / 2 ? 0x2E7D32 : 0xF1DDB0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Taps the upload button and answers the image picker with the given bytes. */
    private static void pickImage(MainActivity activity, View root, String name, byte[] bytes) {
        Uri uri = Uri.parse("content://test.pictures/" + name);
        // The supplier builds a new stream over the same bytes on every call, so each open of the
        // Uri reads from the start.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        ShadowActivity shadow = shadowOf(activity);
        // Matched on part of the label, as find is with "Placed " below. The upload button's text
        // contains SCREENSHOT.
        click(root, "SCREENSHOT");
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        // Returning RESULT_OK with the registered Uri as data is what hands the chosen bytes to
        // the page.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void orderPageShowsTheOrderAndUploadsAScaledScreenshot() throws Exception {
        JSONObject placed = placeOrder("9841000001", "cod");
        String number = placed.getString("number");
        MainActivity activity = AppHarness.start();
        OrderDetailPage page = open(activity, number, placed.getString("token"));
        View root = screen(activity);
        // Waiting for the status text ensures the order fetch has answered before the screen's
        // texts are collected.
        waitForText(root, "Awaiting payment");
        List<String> shown = texts(root);
        assertTrue(shown.contains(number));
        assertNotNull(find(root, "Placed "));
        // The timestamp line is "Placed ", a one- or two-digit day, a three-letter month, a
        // four-digit year, then a 12-hour time with AM or PM.
        assertTrue(find(root, "Placed ").getText().toString().matches("Placed \\d{1,2} \\w{3} \\d{4}, \\d{1,2}:\\d{2} [AP]M"));
        assertTrue(shown.contains("Order placed"));
        // The step name is the assertion message, so a failure names the missing step. "Placed"
        // here is the exact step text, not the timestamp line.
        for (String step : new String[]{"Placed", "Confirmed", "Packed", "On the way", "Delivered"}) assertTrue(step, shown.contains(step));
        // Payment card: 20% of 2,800 + 200 while unpaid, with the QR tiles.
        assertTrue(shown.contains("Cash on Delivery"));
        assertTrue(shown.contains("20% advance, rest on delivery"));
        // 20% of the Rs. 3,000 total is 0.2 × 3,000 = 600.
        assertTrue(shown.contains("Rs. 600"));
        assertTrue(shown.contains("eSewa"));
        assertTrue(shown.contains("Khalti"));
        // Items, totals and the address.
        assertTrue(shown.contains("Ribbed Knit Top"));
        assertTrue(shown.contains("Size M · Qty 2"));
        assertTrue(shown.contains("Rs. 2,800"));
        assertTrue(shown.contains("Rs. 3,000"));
        assertTrue(shown.contains("Asha Shrestha · 9841000001"));
        assertTrue(shown.contains("Lakeside Road 6, Pokhara"));

        pickImage(activity, root, "wide.png", png(2400, 1200));
        // The upload finishes asynchronously, so the test polls until the server holds exactly one
        // proof for this order.
        waitFor(() -> server().proofs(number).size() == 1);
        waitForText(screen(activity), "Screenshot received, checking");
        assertNotNull(toast(activity, "Thank you! We received your screenshot for " + number));
        assertNotNull(find(screen(activity), "SEND ANOTHER SCREENSHOT"));
        // The page's own order object moves to the submitted status, not only its labels.
        assertEquals("submitted", page.order.getString("payment_status"));
        // Sent as a JPEG no wider than 1600 px.
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(server().proofs(number).get(0)));
        // The 2:1 shape is kept: a width of 2400 cut to 1600 is a factor of 2/3, so the height of
        // 1200 becomes 800.
        assertEquals(1600, sent.getWidth());
        assertEquals(800, sent.getHeight());
    }

    @Test
    public void unreadableImagesUploadFailuresAndMissingOrdersAreReported() throws Exception {
        JSONObject placed = placeOrder("9841000002", "qr");
        String number = placed.getString("number");
        MainActivity activity = AppHarness.start();
        open(activity, number, placed.getString("token"));
        View root = screen(activity);
        // A QR-paid order shows the upload button at once and asks for the full amount rather than
        // an advance.
        waitForText(root, "UPLOAD PAYMENT SCREENSHOT");
        assertNotNull(find(root, "Full amount"));

        // Bytes that are no image: a toast, the button back, nothing sent. (Robolectric's legacy
        // graphics would make up a bitmap for them; a phone decodes none.)
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        pickImage(activity, root, "notes.txt", "not a picture".getBytes(StandardCharsets.UTF_8));
        waitFor(() -> toast(activity, "Couldn't read that image. Please try another.") != null);
        assertNotNull(find(screen(activity), "UPLOAD PAYMENT SCREENSHOT"));
        // No proof stored means the failed decode stopped the flow before any request.
        assertEquals(0, server().proofs(number).size());

        // A wrong token: the upload's error is toasted, the fetch's shows an error state with a retry.
        OrderDetailPage wrong = open(activity, number, "0000");
        View wrongRoot = screen(activity);
        waitForText(wrongRoot, "We couldn't find that order. Please check the link.");
        assertNotNull(find(wrongRoot, "Couldn't load this"));
        assertNull(find(wrongRoot, "SCREENSHOT"));
        wrong.order = placed;
        // Binding the earlier order by hand brings the upload button back while the page keeps the
        // wrong token. The upload therefore reaches the server and is refused there.
        wrong.bindOrder();
        pickImage(activity, wrongRoot, "small.png", png(40, 30));
        waitFor(() -> toast(activity, "We couldn't find that order. Please check the link.") != null);
        // After the refusal the upload button is back and the server still holds no proof.
        assertNotNull(find(wrongRoot, "UPLOAD PAYMENT SCREENSHOT"));
        assertEquals(0, server().proofs(number).size());
    }
}
