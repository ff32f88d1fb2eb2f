/*
 * Drives ProductPage inside a started MainActivity under Robolectric's paused looper. It reads the
 * page's views along with the state UiHelper keeps in shared preferences: the bag, the recently
 * viewed list and the sign-in token. open pushes a page onto the current tab and waits until its
 * product field is filled from the server's reply; sizeChip and struck read the size row. The
 * tests cover sale prices, the gallery and its viewer, size and quantity rules, outgoing intents,
 * saving, notices and the related rail, and the error state. Two UiHelper list rules are checked
 * directly. Two tests change shared settings, the sale hours and the API root, and restore them in
 * finally blocks.
 */
package com.thehouseofyasuka.app;

import static com.thehouseofyasuka.app.AppHarness.api;
import static com.thehouseofyasuka.app.AppHarness.click;
import static com.thehouseofyasuka.app.AppHarness.find;
import static com.thehouseofyasuka.app.AppHarness.first;
import static com.thehouseofyasuka.app.AppHarness.resId;
import static com.thehouseofyasuka.app.AppHarness.screen;
import static com.thehouseofyasuka.app.AppHarness.settle;
import static com.thehouseofyasuka.app.AppHarness.toasts;
import static com.thehouseofyasuka.app.AppHarness.waitFor;
import static com.thehouseofyasuka.app.AppHarness.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.flow.AppScreenHolder;
import app.shop.ApiClient;
import app.shop.CheckoutPage;
import app.shop.HomePageView;
import app.shop.Page;
import app.shop.ProductPage;
import app.shop.UiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ProductPageTest {
    @Rule
    public final TestRule finishAppWork = AppHarness.FINISH_APP_WORK;

    /** Pushes products/<slug> on the current tab and waits for its reply. */
    private static ProductPage open(MainActivity activity, String slug) {
        ProductPage page = new ProductPage(slug);
        activity.pushScreen(page);
        // Product is filled only once the fetch has answered, so after this poll the caller can
        // read the page's fields and the views built from them.
        waitFor(() -> page.product != null);
        return page;
    }

    private static TextView sizeChip(ProductPage page, String size) {
        // Chips are matched on their whole text. An absent size fails the test with the size named
        // in the message.
        for (int i = 0; i < page.sizeContainer.getChildCount(); i++) {
            TextView t = (TextView) page.sizeContainer.getChildAt(i);
            if (t.getText().toString().equals(size)) return t;
        }
        throw new AssertionError("no size " + size);
    }

    private static boolean struck(TextView t) {
        // Only the strike-through bit is tested, whatever other paint flags the chip carries.
        return (t.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    @Test
    public void aShopCardOpensThePageAndAddsTheChosenSizeToTheBag() throws JSONException {
        MainActivity activity = AppHarness.start();
        // Tab index 1 is the shop tab. Its stack holds the shop list at index 0, so the opened
        // product lands at index 1.
        activity.tabBar.getChildAt(1).performClick();
        settle();
        waitForText(screen(activity), "Linen Wrap Dress");
        click(screen(activity), "Linen Wrap Dress");
        Page top = activity.stackFor("shop").get(1);
        assertTrue(top instanceof ProductPage);
        ProductPage page = (ProductPage) top;
        View shown = screen(activity);
        waitForText(shown, "CHOOSE YOUR SIZE");

        // The sale takes 20% off Rs. 3,200; the old price is struck through.
        assertNotNull(find(shown, UiHelper.formatPrice(2560)));
        assertTrue(struck(find(shown, UiHelper.formatPrice(3200))));
        assertNotNull(find(shown, "20% OFF"));

        click(page.sizeContainer, "M");
        click(shown, "ADD TO BAG");
        // The quantity was never changed, so the line has qty 1 and the badge shows 1.
        assertNotNull(find(toasts(activity), "Added to your bag: Linen Wrap Dress, size M"));
        JSONArray bag = UiHelper.loadBag();
        assertEquals(1, bag.length());
        assertEquals(101, bag.getJSONObject(0).getInt("id"));
        assertEquals("M", bag.getJSONObject(0).getString("size"));
        assertEquals(1, bag.getJSONObject(0).getInt("qty"));
        assertEquals("1", activity.cartBadge.getText().toString());
        // Opening the page also put it first in the recently viewed list.
        assertEquals("linen-wrap-dress", UiHelper.loadRecent().getJSONObject(0).getString("slug"));
    }

    @Test
    public void galleryPagesWithDotsAndATapOpensTheViewer() {
        MainActivity activity = AppHarness.start();
        ProductPage page = open(activity, "linen-wrap-dress");
        settle();
        // The gallery is the content's first child. It holds the pager, with a row of one dot per
        // picture at index 1.
        ViewGroup gallery = (ViewGroup) page.contentLayout.getChildAt(0);
        ViewPager2 pager = first(gallery, ViewPager2.class);
        assertEquals(2, pager.getAdapter().getItemCount());
        ViewGroup dots = (ViewGroup) gallery.getChildAt(1);
        assertEquals(2, dots.getChildCount());
        // The current dot is 18 dp wide. After paging, the second dot takes that width and the
        // first shrinks to 7 dp at half opacity.
        assertEquals(UiHelper.dp(activity, 18), dots.getChildAt(0).getLayoutParams().width);
        // Each page shows its picture from the server.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        ImageView picture = (ImageView) pages.getLayoutManager().findViewByPosition(0);
        waitFor(() -> picture.getDrawable() != null);
        // The drawable loaded for position 0 must differ from the app_mark drawable.
        assertNotEquals(R.drawable.app_mark, resId(picture));

        pager.setCurrentItem(1, false);
        settle();
        assertEquals(UiHelper.dp(activity, 18), dots.getChildAt(1).getLayoutParams().width);
        assertEquals(UiHelper.dp(activity, 7), dots.getChildAt(0).getLayoutParams().width);
        assertEquals(0.5f, dots.getChildAt(0).getAlpha(), 0f);

        View shown = pages.getLayoutManager().findViewByPosition(1);
        // Tapping the second picture opens a dialog whose own pager starts at that same position.
        shown.performClick();
        settle();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        ViewPager2 full = first(viewer.getWindow().getDecorView(), ViewPager2.class);
        assertEquals(2, full.getAdapter().getItemCount());
        assertEquals(1, full.getCurrentItem());
        // The close button is the second child of the viewer pager's parent.
        ImageView close = (ImageView) ((ViewGroup) full.getParent()).getChildAt(1);
        close.performClick();
        settle();
        assertFalse(viewer.isShowing());
    }

    @Test
    public void sizesQuantityAndAddToBagRules() throws JSONException {
        MainActivity activity = AppHarness.start();

        // Every size sold out: each is struck and disabled, and adding only toasts.
        ProductPage soldOut = open(activity, "smocked-midi-dress");
        for (String s : new String[]{"S", "M", "L"}) {
            // Each of the three sizes is checked for both marks: struck through and not clickable.
            assertTrue(struck(sizeChip(soldOut, s)));
            assertFalse(sizeChip(soldOut, s).isEnabled());
        }
        click(screen(activity), "ADD TO BAG");
        assertNotNull(find(toasts(activity), "This piece is sold out right now."));
        assertEquals(0, UiHelper.loadBag().length());

        // A lone available size is chosen already.
        ProductPage lone = open(activity, "satin-camisole");
        assertEquals("Free", lone.selectedSize);
        // White text is how a chosen chip is told apart from the others.
        assertEquals(0xFFFFFFFF, sizeChip(lone, "Free").getCurrentTextColor());

        // No size chosen: the hint shows, the row shakes, nothing is added.
        ProductPage page = open(activity, "linen-wrap-dress");
        assertTrue(sizeChip(page, "M").isEnabled());
        assertFalse(sizeChip(page, "L").isEnabled());
        assertTrue(struck(sizeChip(page, "L")));
        List<Float> moves = new ArrayList<>();
        // The listener records translationX on every frame of the row's animation, so the shake's
        // peaks can be checked after the tap.
        page.sizeContainer.animate().setUpdateListener(a -> moves.add(page.sizeContainer.getTranslationX()));
        click(screen(activity), "ADD TO BAG");
        // Out 8 dp one way, then the other, then back.
        assertEquals(UiHelper.dp(activity, 8), java.util.Collections.max(moves), 0f);
        assertEquals(-UiHelper.dp(activity, 8), java.util.Collections.min(moves), 0f);
        assertEquals(0f, page.sizeContainer.getTranslationX(), 0f);
        assertEquals(View.VISIBLE, page.hintView.getVisibility());
        assertEquals("Please choose your size first.", page.hintView.getText().toString());
        assertEquals(0, UiHelper.loadBag().length());

        // Choosing a size hides the hint and marks the chip.
        click(page.sizeContainer, "S");
        assertEquals(View.GONE, page.hintView.getVisibility());
        assertEquals(0xFFFFFFFF, sizeChip(page, "S").getCurrentTextColor());

        // Quantity stays within 1 to 10.
        ViewGroup box = (ViewGroup) page.quantityView.getParent();
        // Minus at 1 leaves the count at 1.
        box.getChildAt(0).performClick();
        assertEquals("1", page.quantityView.getText().toString());
        // Twelve taps on plus from 1 would reach 13, but the count stops at 10.
        for (int i = 0; i < 12; i++) box.getChildAt(2).performClick();
        assertEquals("10", page.quantityView.getText().toString());
        click(screen(activity), "ADD TO BAG");
        JSONArray bag = UiHelper.loadBag();
        assertEquals(1, bag.length());
        assertEquals("S", bag.getJSONObject(0).getString("size"));
        assertEquals(10, bag.getJSONObject(0).getInt("qty"));
    }

    @Test
    public void whatsAppShareSizeGuideAndBuyNow() throws JSONException {
        MainActivity activity = AppHarness.start();
        ProductPage page = open(activity, "linen-wrap-dress");
        View shown = screen(activity);

        // With no size chosen, the message names only the piece.
        click(shown, "ORDER ON WHATSAPP");
        Uri wa = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("wa.me", wa.getHost());
        assertEquals("Namaste! I'd like to order Linen Wrap Dress.", wa.getQueryParameter("text"));

        click(page.sizeContainer, "S");
        ViewGroup box = (ViewGroup) page.quantityView.getParent();
        // Two taps on plus take the quantity from 1 to 3, which the message writes as x3.
        box.getChildAt(2).performClick();
        box.getChildAt(2).performClick();
        click(shown, "ORDER ON WHATSAPP");
        wa = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("Namaste! I'd like to order Linen Wrap Dress in size S x3.", wa.getQueryParameter("text"));

        click(shown, "Share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share goes through a chooser. The wrapped ACTION_SEND intent carries a text ending
        // in the product's path.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/products/linen-wrap-dress"));

        click(shown, "SIZE GUIDE");
        // The size guide is pushed on the home tab, where this product page was opened. handleBack
        // pops it so the product page is shown again.
        List<Page> home = activity.stackFor("home");
        assertEquals("size-guide", ((HomePageView) home.get(home.size() - 1)).pageName);
        activity.handleBack();
        settle();

        // The size and quantity chosen before the guide survive: BUY NOW switches to the bag tab
        // with checkout on top and a bag line of S x3.
        click(shown, "BUY NOW");
        assertEquals("bag", activity.currentTab);
        List<Page> bagStack = activity.stackFor("bag");
        assertTrue(bagStack.get(bagStack.size() - 1) instanceof CheckoutPage);
        JSONObject line = UiHelper.loadBag().getJSONObject(0);
        assertEquals("S", line.getString("size"));
        assertEquals(3, line.getInt("qty"));
    }

    @Test
    public void saveAsksToSignInThenTogglesTheHeart() throws Exception {
        MainActivity activity = AppHarness.start();
        open(activity, "ribbed-knit-top");
        // With no token stored, saving only toasts and switches to the account tab.
        click(screen(activity), "Save");
        assertNotNull(find(toasts(activity), "Sign in to save pieces you love."));
        assertEquals("user", activity.currentTab);

        // Signed in as a new account, stored as the account page stores it.
        JSONObject session = register();
        UiHelper.prefs.edit().putString("token", session.getString("token"))
                .putString("user", session.getJSONObject("user").toString()).apply();
        activity.showTab("home");
        settle();
        // The product page opened before sign-in is still second on the home stack.
        ProductPage page = (ProductPage) activity.stackFor("home").get(1);
        // The label is held before the tap because its text changes in place to Saved once the
        // server answers.
        TextView label = find(screen(activity), "Save");
        click(screen(activity), "Save");
        waitFor(() -> label.getText().toString().equals("Saved"));
        assertEquals(R.drawable.ic_heart_filled, resId(page.saveIcon));

        // The server's word on a fresh page, and a second tap takes it back.
        ProductPage again = open(activity, "ribbed-knit-top");
        // A fresh page fetches the product with the token, so it starts as Saved from the server's
        // record rather than from the earlier page.
        TextView savedLabel = find(screen(activity), "Saved");
        assertNotNull(savedLabel);
        assertEquals(R.drawable.ic_heart_filled, resId(again.saveIcon));
        click(screen(activity), "Saved");
        waitFor(() -> savedLabel.getText().toString().equals("Save"));
        assertEquals(R.drawable.ic_heart, resId(again.saveIcon));
    }

    private static JSONObject register() throws Exception {
        // nextInt gives 0 to 99,999,999 and %08d pads it to eight digits. The result is a
        // ten-digit number starting 98 that differs on nearly every run, so registration almost
        // always creates a new account.
        String phone = "98" + String.format("%08d", ThreadLocalRandom.current().nextInt(100_000_000));
        JSONObject body = new JSONObject().put("name", "Asha Shop").put("phone", phone).put("password", "secret123");
        return api("POST", "auth/register", body, null, 200);
    }

    @Test
    public void noticesColoursDetailsAndRelatedRail() {
        MainActivity activity = AppHarness.start();
        ProductPage page = open(activity, "embroidered-kurta-set");
        View shown = screen(activity);
        assertNotNull(find(shown, "Available for a limited time only."));
        assertNotNull(find(shown, "A festive kurta with thread work"));
        TextView colours = find(shown, "COLOUR: MAROON, GOLD");
        // The swatch row is the content child right after the colour label, with one swatch per
        // listed colour.
        ViewGroup swatches = (ViewGroup) page.contentLayout.getChildAt(page.contentLayout.indexOfChild(colours) + 1);
        assertEquals(2, swatches.getChildCount());
        for (String section : new String[]{"Description", "Details", "Fit", "Measurements", "Care", "Complete the look"}) {
            assertNotNull(section, find(shown, section));
        }
        // The teaser about an upcoming sale is absent while the sale runs.
        assertNull(find(shown, "off this piece soon."));
        // The rail after "Complete the look": four cards, each opening its piece.
        ViewGroup content = page.contentLayout;
        int at = 0;
        while (find(content.getChildAt(at), "Complete the look") == null) at++;
        ViewGroup cards = (ViewGroup) ((ViewGroup) content.getChildAt(at + 1)).getChildAt(0);
        assertEquals(4, cards.getChildCount());
        cards.getChildAt(0).performClick();
        settle();
        List<Page> stack = activity.stackFor("home");
        assertTrue(stack.get(stack.size() - 1) instanceof ProductPage);
        // The first card opens a different piece on top of the home stack.
        assertNotEquals("embroidered-kurta-set", ((ProductPage) stack.get(stack.size() - 1)).slug);

        // Before the sale starts the piece tells of it, at its full price.
        AppHarness.server().setSaleHours(5, 80);
        try {
            open(activity, "embroidered-kurta-set");
            shown = screen(activity);
            assertNotNull(find(shown, "Festive Week: 20% off this piece soon."));
            assertNull(find(shown, "% OFF"));
        } finally {
            AppHarness.server().setSaleHours(-24, 80);
        }
    }

    @Test
    public void anErrorShowsRetry() {
        MainActivity activity = AppHarness.start();
        // An unreachable root makes the load fail. The finally block restores the server root even
        // if the wait times out, so TRY AGAIN and later tests reach the server.
        ApiClient.serverRoot = AppHarness.offlineRoot();
        ProductPage page = new ProductPage("linen-wrap-dress");
        activity.pushScreen(page);
        try {
            waitForText(screen(activity), "Couldn't load this");
        } finally {
            ApiClient.serverRoot = AppHarness.server().root();
        }
        click(screen(activity), "TRY AGAIN");
        waitForText(screen(activity), "Linen Wrap Dress");
        assertNull(find(screen(activity), "Couldn't load this"));
        // A reply without its product shows the error in place of the page.
        new AppScreenHolder(13, page).onSuccess(new JSONObject());
        assertNotNull(find(screen(activity), "Couldn't load this"));
    }

    @Test
    public void addToBagMergesTheSameProductAndSizeUpToTen() throws JSONException {
        // No activity is started here, so the preferences and bag listener that UiHelper uses are
        // set directly.
        UiHelper.prefs = RuntimeEnvironment.getApplication().getSharedPreferences("shop", 0);
        UiHelper.bagListener = null;
        JSONObject dress = new JSONObject().put("id", 7).put("slug", "dress").put("name", "Dress").put("image", "a.png").put("price", 900);
        JSONObject top = new JSONObject().put("id", 8).put("slug", "top").put("name", "Top").put("price", 500);

        // M 3 and M 4 merge into one line of 7. L becomes a second line, kept in the order added.
        UiHelper.addToBag(dress, "M", 3);
        UiHelper.addToBag(dress, "M", 4);
        UiHelper.addToBag(dress, "L", 1);
        JSONArray bag = UiHelper.loadBag();
        assertEquals(2, bag.length());
        JSONObject m = bag.getJSONObject(0);
        assertEquals(7, m.getInt("qty"));
        assertEquals("dress", m.getString("slug"));
        assertEquals("Dress", m.getString("name"));
        // The merged line keeps the product's slug, name, image and price.
        assertEquals("a.png", m.getString("image"));
        assertEquals(900, m.getInt("price"));
        assertEquals("L", bag.getJSONObject(1).getString("size"));

        // 7 + 5 = 12 is capped at 10. The top's first add of 12 is also capped at 10 and appended
        // as a third line.
        UiHelper.addToBag(dress, "M", 5);
        UiHelper.addToBag(top, "M", 12);
        bag = UiHelper.loadBag();
        assertEquals(3, bag.length());
        assertEquals(10, bag.getJSONObject(0).getInt("qty"));
        assertEquals(8, bag.getJSONObject(2).getInt("id"));
        assertEquals(10, bag.getJSONObject(2).getInt("qty"));
    }

    @Test
    public void recentlyViewedHoldsEachOnceNewestFirstTwelveAtMost() throws JSONException {
        MainActivity activity = AppHarness.start();
        JSONArray earlier = new JSONArray();
        // Twelve earlier entries fill the list to its limit before any page is opened.
        for (int i = 1; i <= 12; i++) earlier.put(new JSONObject().put("id", i).put("slug", "piece-" + i));
        UiHelper.prefs.edit().putString("recent", earlier.toString()).apply();

        // Opening 101, 102 and then 101 again moves 101 back to the front without a second copy.
        // The list stays at twelve, so pieces 11 and 12 drop off the end.
        open(activity, "linen-wrap-dress");
        open(activity, "tiered-cotton-maxi-dress");
        open(activity, "linen-wrap-dress");
        JSONArray recent = UiHelper.loadRecent();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < recent.length(); i++) ids.add(recent.getJSONObject(i).getInt("id"));
        assertEquals(List.of(101, 102, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10), ids);
        // A trimmed copy: what a card shows, not the page's long texts.
        JSONObject newest = recent.getJSONObject(0);
        assertEquals("Linen Wrap Dress", newest.getString("name"));
        assertTrue(newest.has("sizes"));
        assertFalse(newest.has("description"));
    }
}
