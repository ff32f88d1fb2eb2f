package com.thehouseofyasuka.app;

import static com.thehouseofyasuka.app.AppHarness.bagLine;
import static com.thehouseofyasuka.app.AppHarness.click;
import static com.thehouseofyasuka.app.AppHarness.find;
import static com.thehouseofyasuka.app.AppHarness.screen;
import static com.thehouseofyasuka.app.AppHarness.settle;
import static com.thehouseofyasuka.app.AppHarness.texts;
import static com.thehouseofyasuka.app.AppHarness.toast;
import static com.thehouseofyasuka.app.AppHarness.top;
import static com.thehouseofyasuka.app.AppHarness.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.shop.BagPage;
import app.shop.CheckoutPage;
import app.shop.ProductPage;
import app.shop.ShopScreen;
import app.shop.UiHelper;
import app.tasks.QuoteRequest;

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
 * In paused mode, main-thread work runs only when settle or waitFor idles the looper, so every
 * performClick here is followed by settle before anything is asserted.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BagTest {
    @Rule
    public final TestRule finishAppWork = AppHarness.FINISH_APP_WORK;

    /**
     * Two lines priced so the sums are easy to trace: 4,200 × 2 = 8,400 and 1,400 × 1 = 1,400,
     * giving the 9,800 subtotal the tests expect.
     */
    private static JSONArray twoLines() throws JSONException {
        return new JSONArray().put(bagLine(108, "block-print-kurta-set", "Block Print Kurta Set", 4200, "M", 2))
                .put(bagLine(104, "ribbed-knit-top", "Ribbed Knit Top", 1400, "S", 1));
    }

    /**
     * The bag is saved after start and before the tab is tapped, so the page drawn on that tap
     * shows these lines.
     */
    private static MainActivity openBag(JSONArray bag) {
        MainActivity activity = AppHarness.start();
        UiHelper.saveBag(bag);
        click(activity.tabBar, "Bag");
        return activity;
    }

    /** The row's info column: name, size, line price, then the stepper row with −, qty, + and the trash. */
    private static ViewGroup info(View root, String name) {
        return (ViewGroup) find(root, name).getParent();
    }

    private static View minus(View root, String name) { return stepper(root, name).getChildAt(0); }

    private static View plus(View root, String name) { return stepper(root, name).getChildAt(2); }

    /**
     * Child 3 of the info column is the row holding the stepper and the trash; its child 0 is the
     * stepper group, where − is child 0 and + is child 2, with the quantity between them.
     */
    private static ViewGroup stepper(View root, String name) {
        return (ViewGroup) ((ViewGroup) info(root, name).getChildAt(3)).getChildAt(0);
    }

    private static View trash(View root, String name) {
        return ((ViewGroup) info(root, name).getChildAt(3)).getChildAt(2);
    }

    @Test
    public void bagShowsStoredLinesChangesThemAndPricesThemWithTheQuote() throws Exception {
        MainActivity activity = openBag(twoLines());
        View page = screen(activity);
        // Lines from the stored bag: thumbnail, name, size and price × qty; the quote fills the summary.
        waitForText(page, "Subtotal");
        assertNotNull(find(page, "Block Print Kurta Set"));
        assertTrue(texts(page).contains("Size M"));
        assertTrue(texts(page).contains("Rs. 8,400"));
        assertTrue(texts(page).contains("Rs. 1,400"));
        // 8,400 + 1,400; the fee is not known before a zone is chosen.
        assertTrue(texts(page).contains("Rs. 9,800"));
        assertTrue(texts(page).contains("Confirmed on call"));
        // The thumbnail is the first child of the row that holds the info column.
        View thumb = ((ViewGroup) info(page, "Block Print Kurta Set").getParent()).getChildAt(0);
        assertTrue(thumb instanceof ImageView);

        // + raises the quantity and the line price; the summary follows.
        plus(page, "Ribbed Knit Top").performClick();
        settle();
        // Index 1 is the Ribbed Knit Top line, whose quantity goes from 1 to 2. Its line price
        // (2,800) changes at once, but the summary's 8,400 + 2,800 = 11,200 comes from a new quote
        // reply, hence waitForText rather than settle.
        assertEquals(2, UiHelper.loadBag().optJSONObject(1).optInt("qty"));
        assertTrue(texts(page).contains("Rs. 2,800"));
        waitForText(page, "Rs. 11,200");
        // − to 0 removes the line with a toast.
        minus(page, "Block Print Kurta Set").performClick();
        settle();
        // The first − takes the kurta from 2 to 1; only the second one reaches 0 and drops it.
        assertEquals(1, UiHelper.loadBag().optJSONObject(0).optInt("qty"));
        minus(page, "Block Print Kurta Set").performClick();
        settle();
        assertNotNull(toast(activity, "Removed Block Print Kurta Set"));
        assertEquals(1, UiHelper.loadBag().length());
        assertEquals(null, find(page, "Block Print Kurta Set"));

        // The thumbnail opens the product.
        ((ViewGroup) info(page, "Ribbed Knit Top").getParent()).getChildAt(0).performClick();
        settle();
        assertTrue(top(activity) instanceof ProductPage);
        activity.getOnBackPressedDispatcher().onBackPressed();
        settle();

        // Checkout and continue shopping.
        waitForText(page, "CHECKOUT");
        click(page, "CHECKOUT");
        assertTrue(top(activity) instanceof CheckoutPage);
        activity.getOnBackPressedDispatcher().onBackPressed();
        settle();
        waitForText(page, "CONTINUE SHOPPING");
        click(page, "CONTINUE SHOPPING");
        assertEquals("shop", activity.currentTab);

        // The trash empties the bag; the empty bag's button goes to the shop.
        click(activity.tabBar, "Bag");
        // The page view is fetched again because switching tabs changed what the screen container
        // shows.
        page = screen(activity);
        trash(page, "Ribbed Knit Top").performClick();
        settle();
        assertNotNull(toast(activity, "Removed Ribbed Knit Top"));
        assertEquals(0, UiHelper.loadBag().length());
        assertNotNull(find(page, "Your bag is empty"));
        click(page, "EXPLORE THE COLLECTION");
        assertEquals("shop", activity.currentTab);
        assertTrue(top(activity) instanceof ShopScreen);
    }

    @Test
    public void updateQuantityRemovesAtZeroAndCapsAtTen() throws Exception {
        MainActivity activity = openBag(twoLines());
        // The bottom of the bag tab's stack is the BagPage that draws this screen, so direct calls
        // and taps act on the same bag.
        BagPage bag = (BagPage) activity.stackFor("bag").get(0);
        // 12 is above the cap, so the stored quantity is 10.
        bag.updateQuantity(0, 12);
        assertEquals(10, UiHelper.loadBag().optJSONObject(0).optInt("qty"));
        bag.updateQuantity(1, 3);
        assertEquals(3, UiHelper.loadBag().optJSONObject(1).optInt("qty"));
        // A row's + at 10 stays at 10.
        plus(screen(activity), "Block Print Kurta Set").performClick();
        settle();
        assertEquals(10, UiHelper.loadBag().optJSONObject(0).optInt("qty"));
        // An index outside the bag changes nothing.
        bag.updateQuantity(5, 0);
        assertEquals(2, UiHelper.loadBag().length());
        // 0 or less drops the line, and the next moves up.
        bag.updateQuantity(0, -1);
        assertEquals(1, UiHelper.loadBag().length());
        assertEquals("Ribbed Knit Top", UiHelper.loadBag().optJSONObject(0).optString("name"));
        assertEquals(3, UiHelper.loadBag().optJSONObject(0).optInt("qty"));
        // With one line of quantity 3 left, the badge shows 3, so it counts items rather than
        // lines.
        assertEquals("3", activity.cartBadge.getText().toString());
    }

    @Test
    public void onlyTheLatestQuoteReplyIsDrawn() throws Exception {
        MainActivity activity = openBag(twoLines());
        BagPage bag = (BagPage) activity.stackFor("bag").get(0);
        waitForText(screen(activity), "Subtotal");
        LinearLayout box = new LinearLayout(activity);
        // A request numbered one below quoteCounter counts as an older request, so both its
        // success and its error are dropped and the box stays empty.
        QuoteRequest stale = new QuoteRequest();
        stale.owner = bag;
        stale.sequence = bag.quoteCounter - 1;
        stale.container = box;
        stale.onSuccess(new JSONObject().put("subtotal", 1).put("total", 1));
        stale.onError("Old failure", 500);
        assertEquals(0, box.getChildCount());

        // A sequence equal to quoteCounter marks the latest request, so its error is drawn into
        // the box along with a retry button.
        QuoteRequest latest = new QuoteRequest();
        latest.owner = bag;
        latest.sequence = bag.quoteCounter;
        latest.container = box;
        latest.onError("Quote failed", 500);
        assertNotNull(find(box, "Quote failed"));
        // Its retry asks again, into the same box.
        click(box, "TRY AGAIN");
        AppHarness.waitFor(() -> find(box, "Subtotal") != null);
        assertNotNull(find(box, "Rs. 9,800"));
    }
}
