/*
 * Tests the shop tab's ShopScreen: its product grid, its category, sort and size chips, its
 * debounced search, and how it treats stale, empty and failed replies. Some tests call record,
 * which points ApiClient.serverRoot at a local HttpServer. That server logs each request's path
 * and query as the app encoded them and always answers with an empty product list. lastAsked reads
 * the log by position. The @After method stops that server and points the client back at the
 * harness server, so later tests are not affected.
 */
package com.thehouseofyasuka.app;

import static com.thehouseofyasuka.app.AppHarness.click;
import static com.thehouseofyasuka.app.AppHarness.find;
import static com.thehouseofyasuka.app.AppHarness.screen;
import static com.thehouseofyasuka.app.AppHarness.waitFor;
import static com.thehouseofyasuka.app.AppHarness.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.products.ViewHandler;
import app.shop.ApiClient;
import app.shop.ChatSheet;
import app.shop.ShopScreen;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShopTest {
    @Rule
    public final TestRule finishAppWork = AppHarness.FINISH_APP_WORK;

    /**
     * Set only by record; it stays null in tests that never call it.
     */
    private HttpServer recorder;
    /** What the recorder was asked, "products?…" as the app wrote it. */
    private final List<String> asked = new CopyOnWriteArrayList<>();

    @After
    public void backToTheStandIn() {
        // Stops at once, and runs even after a failing test so the next test does not inherit the
        // recorder's root.
        if (recorder != null) recorder.stop(0);
        ApiClient.serverRoot = AppHarness.server().root();
    }

    /** From here on the app talks to a server that notes each path and finds nothing. */
    private void record() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the root.
        recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/", ex -> {
            // The app's paths begin with /api/v1/, which is cut off here. The raw path and query
            // keep their percent-escapes, so entries read like products?sort=newest&q=red%20silk.
            asked.add(ex.getRequestURI().getRawPath().substring("/api/v1/".length()) + "?" + ex.getRequestURI().getRawQuery());
            // Every request gets status 200 and an empty list, whatever was asked.
            byte[] body = "{\"products\":[]}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        recorder.start();
        // The root has no /api/v1 part because the client adds it, as the recorded paths show.
        ApiClient.serverRoot = "http://127.0.0.1:" + recorder.getAddress().getPort();
    }

    private String lastAsked(int count) {
        // count is 1-based and counts requests made since record. The wait covers requests that
        // arrive after the tap returns.
        waitFor(() -> asked.size() >= count);
        return asked.get(count - 1);
    }

    private static ShopScreen openShop(MainActivity activity) {
        // The category chips come from the home reply the app keeps.
        waitForText(activity.screenContainer, "New arrivals");
        // Tab index 1 is the shop, and the first screen on its stack is the ShopScreen.
        activity.tabBar.getChildAt(1).performClick();
        AppHarness.settle();
        ShopScreen shop = (ShopScreen) activity.stackFor("shop").get(0);
        // The count text appears once the first listing has loaded.
        waitForText(shop.countView, "pieces");
        return shop;
    }

    private static boolean active(LinearLayout row, String label) {
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView t = (TextView) row.getChildAt(i);
            // A chip is active only when its text is white; any other colour counts as inactive.
            if (t.getText().toString().equals(label)) return t.getCurrentTextColor() == 0xFFFFFFFF;
        }
        throw new AssertionError("no chip " + label);
    }

    /**
     * Depth-first walk that returns the first EditText under v, or null when there is none.
     */
    private static EditText searchField(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = searchField(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    private static String firstCardName(ShopScreen shop) {
        LinearLayout grid = (LinearLayout) shop.productList.getChildAt(0);
        LinearLayout row = (LinearLayout) grid.getChildAt(0);
        // The second text in the first card of the first row is read as that card's name.
        return AppHarness.texts(row.getChildAt(0)).get(1);
    }

    @Test
    public void shopTabListsFiltersAndSearchesAgainstTheServer() {
        MainActivity activity = AppHarness.start();
        ShopScreen shop = openShop(activity);
        View page = screen(activity);
        assertEquals("10 pieces", shop.countView.getText().toString());
        // Two cards a row: ten pieces make five rows.
        LinearLayout grid = (LinearLayout) shop.productList.getChildAt(0);
        // Ten pieces at two per row make five rows.
        assertEquals(5, grid.getChildCount());
        assertEquals(2, ((LinearLayout) grid.getChildAt(0)).getChildCount());
        assertTrue(active(shop.categoryChips, "All"));

        click(shop.categoryChips, "Tops");
        waitForText(page, "3 pieces");
        assertTrue(active(shop.categoryChips, "Tops"));
        assertFalse(active(shop.categoryChips, "All"));

        click(shop.sortChips, "Price: low to high");
        // The re-sort arrives asynchronously, so the test waits for the cheapest piece to lead.
        waitFor(() -> "Satin Camisole".equals(firstCardName(shop)));

        searchField(shop.contentLayout).setText("ribbed");
        // The count uses the singular form for one match.
        waitForText(page, "1 piece");
        assertEquals("Ribbed Knit Top", firstCardName(shop));
    }

    @Test
    public void eachChipReloadsWithItsFilterAndMarksItself() throws Exception {
        MainActivity activity = AppHarness.start();
        ShopScreen shop = openShop(activity);
        record();

        click(shop.categoryChips, "Tops");
        // The parameters come in a fixed order: sort, then category or collection, then size, then
        // q. Category and collection replace each other, as the next step shows.
        assertEquals("products?sort=newest&category=tops", lastAsked(1));
        assertTrue(active(shop.categoryChips, "Tops"));
        assertFalse(active(shop.categoryChips, "All"));

        click(shop.categoryChips, "Sale");
        assertEquals("products?sort=newest&collection=sale", lastAsked(2));
        assertTrue(active(shop.categoryChips, "Sale"));
        assertFalse(active(shop.categoryChips, "Tops"));

        click(shop.sortChips, "Price: high to low");
        assertEquals("products?sort=price-high&collection=sale", lastAsked(3));
        assertTrue(active(shop.sortChips, "Price: high to low"));
        assertFalse(active(shop.sortChips, "Newest"));

        click(shop.sizeChips, "Free size");
        assertEquals("products?sort=price-high&collection=sale&size=FREE", lastAsked(4));
        assertTrue(active(shop.sizeChips, "Free size"));
        assertFalse(active(shop.sizeChips, "Any size"));

        EditText search = searchField(shop.contentLayout);
        search.setText("red silk");
        // setText alone starts a search once the typing pause ends, and lastAsked waits for it.
        // The space goes out as %20.
        assertEquals("products?sort=price-high&collection=sale&size=FREE&q=red%20silk", lastAsked(5));

        click(shop.categoryChips, "All");
        // All drops both category and collection, while sort, size and the query stay.
        assertEquals("products?sort=price-high&size=FREE&q=red%20silk", lastAsked(6));
        assertTrue(active(shop.categoryChips, "All"));
        assertFalse(active(shop.categoryChips, "Sale"));

        click(shop.sizeChips, "Any size");
        assertEquals("products?sort=price-high&q=red%20silk", lastAsked(7));
        assertTrue(active(shop.sizeChips, "Any size"));

        // A category or collection that needs escaping, from an opened collection.
        activity.openCollection("a&b", "x y");
        // Opening a collection starts over from the newest sort with no size or query. The
        // ampersand goes out as %26 and the space as %20.
        assertEquals("products?sort=newest&category=a%26b&collection=x%20y", lastAsked(8));
    }

    @Test
    public void typingSearchesAfterThePauseAndTheSearchKeyAtOnce() throws Exception {
        MainActivity activity = AppHarness.start();
        ShopScreen shop = openShop(activity);
        record();
        EditText search = searchField(shop.contentLayout);
        // requestId rises by one for each request the screen starts, so comparing it shows when a
        // search went out.
        int before = shop.requestId;
        for (String typed : new String[]{"l", "li", "lin"}) {
            search.setText(typed);
            // The keystrokes come 300 ms apart, short of the pause, so "l" and "li" never go out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        // 300 ms after the last key nothing has gone out yet; the pause ends at 450 ms.
        assertEquals(before, shop.requestId);
        // Another 200 ms makes 500 ms since "lin", past the pause, so exactly one request goes
        // out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(before + 1, shop.requestId);
        assertEquals("products?sort=newest&q=lin", lastAsked(1));
        assertEquals(1, asked.size());

        // The search key goes at once, without waiting for the pause.
        search.setText("linen");
        // The search action sends "linen" at once, raising requestId with no idling.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(before + 2, shop.requestId);
        assertEquals("products?sort=newest&q=linen", lastAsked(2));
    }

    @Test
    public void repliesStaleEmptyAndFailed() throws JSONException {
        MainActivity activity = AppHarness.start();
        ShopScreen shop = openShop(activity);
        View page = screen(activity);
        View grid = shop.productList.getChildAt(0);

        // A reply to an older request changes nothing, whether it found pieces or failed.
        JSONObject nothing = new JSONObject().put("products", new JSONArray());
        // Handlers bound to an id older than the screen's current one are ignored on success and
        // on error alike. The same grid view object stays in place.
        new ViewHandler(shop.requestId - 1, shop).onSuccess(nothing);
        new ViewHandler(shop.requestId - 1, shop).onError("Gone", 500);
        assertEquals("10 pieces", shop.countView.getText().toString());
        assertEquals(1, shop.productList.getChildCount());
        assertEquals(grid, shop.productList.getChildAt(0));

        // No match: the empty state names the query and its button opens the chat.
        EditText search = searchField(shop.contentLayout);
        search.setText("velvet");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForText(page, "Nothing here yet");
        assertEquals("0 pieces", shop.countView.getText().toString());
        assertNotNull(find(page, "No pieces match \"velvet\"."));
        // The empty state's button opens the chat sheet on this activity. The sheet is dismissed
        // and settled so the dialog does not stay open.
        click(page, "ASK LUMEN");
        assertTrue(ChatSheet.instance.dialog.isShowing());
        assertEquals(activity, ChatSheet.instance.activity);
        ChatSheet.instance.dialog.dismiss();
        AppHarness.settle();

        // No server: the error state, whose retry loads again.
        ApiClient.serverRoot = AppHarness.offlineRoot();
        // The query is cleared first, so the failing request and its retry are the plain listing
        // of ten pieces.
        search.setText("");
        click(shop.categoryChips, "All");
        waitForText(page, "Couldn't load this");
        assertNull(find(page, "Nothing here yet"));
        // The root is restored before the retry so the reload can reach the server.
        ApiClient.serverRoot = AppHarness.server().root();
        click(page, "TRY AGAIN");
        waitForText(page, "10 pieces");
        assertNull(find(page, "Couldn't load this"));
    }
}
