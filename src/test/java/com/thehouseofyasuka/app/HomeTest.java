/*
 * Robolectric tests for the home tab run against the harness's local server, with the main looper
 * paused. The main test sets the sale window, then checks the sale banner and its ticking
 * countdown, the category chips, rails and journal cards with the page each opens, the recently
 * viewed rail read from shared preferences, the swap to a single countdown ticker on reload, a
 * sale still to come, and the chat, dial and message links. The offline test starts once with no
 * cache to see the retry, then starts again while offline to see the saved copy and the offline
 * notice. The last test checks parseTimestamp on strings with offsets and on input it rejects.
 */
package com.thehouseofyasuka.app;

import static com.thehouseofyasuka.app.AppHarness.click;
import static com.thehouseofyasuka.app.AppHarness.find;
import static com.thehouseofyasuka.app.AppHarness.offlineRoot;
import static com.thehouseofyasuka.app.AppHarness.server;
import static com.thehouseofyasuka.app.AppHarness.settle;
import static com.thehouseofyasuka.app.AppHarness.start;
import static com.thehouseofyasuka.app.AppHarness.top;
import static com.thehouseofyasuka.app.AppHarness.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.shop.ApiClient;
import app.shop.ChatSheet;
import app.shop.CountdownTicker;
import app.shop.HomePageView;
import app.shop.JournalPage;
import app.shop.Page;
import app.shop.ShopScreen;
import app.shop.UiHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeTest {
    @Rule
    public final TestRule finishAppWork = AppHarness.FINISH_APP_WORK;

    /** Taps the text on the home view and returns the page it pushed, then goes back. */
    private static Page opens(MainActivity activity, View home, String text) {
        // Each tap must push a page onto the current tab's stack; the top is read before
        // handleBack pops it, so the next tap starts from home again.
        click(home, text);
        Page pushed = top(activity);
        activity.handleBack();
        settle();
        return pushed;
    }

    /** The banner's days, hours, minutes and seconds digits. */
    private static TextView[] countdownViews(HomePageView home) {
        // Fixed positions from the home layout: child 0 of the content is the sale banner, child 3
        // of the banner the countdown row, and each of its four cells holds its digits as child 0.
        // Reordering that layout breaks these casts.
        ViewGroup row = (ViewGroup) ((ViewGroup) home.contentLayout.getChildAt(0)).getChildAt(3);
        TextView[] out = new TextView[4];
        for (int i = 0; i < 4; i++) out[i] = (TextView) ((ViewGroup) row.getChildAt(i)).getChildAt(0);
        return out;
    }

    private static String[] countdown(HomePageView home) {
        String[] out = new String[4];
        // countdownViews is called again for each digit, so the text is read from the views
        // present at that moment.
        for (int i = 0; i < 4; i++) out[i] = countdownViews(home)[i].getText().toString();
        return out;
    }

    @Test
    public void homeShowsSaleCategoriesRailsAndJournalAndOpensEach() {
        // The sale starts an hour ago and ends 50.5 hours ahead, that is 2 days, 2 hours and 30
        // minutes, which is why days and hours read 02 and 02.
        server().setSaleHours(-1, 50.5);
        MainActivity activity = start();
        HomePageView home = (HomePageView) activity.stackFor("home").get(0);
        View view = home.rootView;
        waitForText(view, "New arrivals");

        // The live sale: name, offer and a countdown of 2 d 2 h 30 min (less the time since) that
        // keeps ticking.
        assertNotNull(find(view, "FESTIVE WEEK"));
        assertNotNull(find(view, "20% off selected dresses, tops and kurta sets"));
        assertNotNull(find(view, "Ends in"));
        String[] left = countdown(home);
        assertEquals("02", left[0]);
        assertEquals("02", left[1]);
        // Minutes are compared as two-digit strings, so 25 to 30 allows for time spent between the
        // server reply and this read.
        assertTrue(left[2], left[2].compareTo("25") >= 0 && left[2].compareTo("30") <= 0);
        TextView seconds = countdownViews(home)[3];
        // Overwriting the seconds and settling shows that the ticker is still posted and writes
        // two digits back.
        seconds.setText("--");
        settle();
        assertTrue(seconds.getText().toString().matches("\\d\\d"));
        // opens returns the pushed page, and a ShopScreen's collection or category field records
        // what the tap asked for.
        assertEquals("sale", ((ShopScreen) opens(activity, view, "SHOP THE SALE")).collection);

        // Categories as chips, with their counts, each opening the shop for that category.
        assertEquals("dresses", ((ShopScreen) opens(activity, view, "Dresses  ")).category);
        assertEquals("new-arrivals", ((ShopScreen) opens(activity, view, "New in")).collection);
        assertEquals("new-arrivals", ((ShopScreen) opens(activity, view, "SEE ALL")).collection);
        assertNotNull(find(view, "On sale now"));
        assertNotNull(find(view, "Embroidered Kurta Set"));

        // Journal cards open the article; "All stories" the journal tab.
        assertEquals("three-ways-to-wear-a-wrap-dress", ((JournalPage) opens(activity, view, "Three ways to wear a wrap dress")).slug);
        assertNotNull(find(view, "Caring for linen"));
        click(view, "ALL STORIES");
        assertEquals("journal", activity.currentTab);
        activity.showTab("home");
        settle();

        // A product seen (as the product page records it) shows under "Recently viewed" on the
        // next render, and that render stops the first countdown: one ticker at a time.
        assertNull(find(view, "Recently viewed"));
        // The second on-sale product from the cached home payload becomes the only entry of the
        // recent list, in the form the product page stores it.
        JSONObject seen = UiHelper.loadCache("home").optJSONArray("on_sale").optJSONObject(1);
        UiHelper.prefs.edit().putString("recent", new JSONArray().put(seen).toString()).commit();
        // The cast relies on the home page keeping its current CountdownTicker in pageName.
        CountdownTicker first = (CountdownTicker) home.pageName;
        // The ticker is posted on the shared main handler before the reload.
        assertTrue(ApiClient.mainHandler.hasCallbacks(first));
        home.reload();
        waitForText(view, "Recently viewed");
        List<String> shown = AppHarness.texts(view);
        // The same name also appears in the on-sale rail above, so its last copy is the one that
        // must follow the heading.
        assertTrue(shown.lastIndexOf(seen.optString("name")) > shown.indexOf("Recently viewed"));
        CountdownTicker second = (CountdownTicker) home.pageName;
        // After reload the first ticker has no pending callbacks and the second has, so only one
        // countdown runs.
        assertFalse(ApiClient.mainHandler.hasCallbacks(first));
        assertTrue(ApiClient.mainHandler.hasCallbacks(second));

        // A sale still to come counts down to its start.
        try {
            // A start 24.5 hours ahead is 1 day, 0 hours and 30 minutes, giving days 01 and hours
            // 00; finally sets a sale under way again for the rest of the test.
            server().setSaleHours(24.5, 96);
            home.reload();
            waitForText(view, "Starts in");
            assertNotNull(find(view, "SEE WHAT'S COMING"));
            assertEquals("01", countdown(home)[0]);
            assertEquals("00", countdown(home)[1]);
        } finally {
            server().setSaleHours(-24, 80);
        }

        // The chat, the phone and WhatsApp.
        click(view, "ASK BOA");
        assertTrue(ChatSheet.instance.dialog.isShowing());
        ChatSheet.instance.dialog.dismiss();
        click(view, "CALL +977 9800000000");
        Intent call = shadowOf(activity).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in, without placing the call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+9779800000000", call.getDataString());
        click(view, "CHAT ON WHATSAPP");
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://wa.me/"));
    }

    @Test
    public void offlineHomeShowsRetryWithoutCacheAndKeepsTheCacheWithIt() {
        // The online root is read before serverRoot changes, so the retry and finally can restore
        // it.
        String online = server().root();
        ApiClient.serverRoot = offlineRoot();
        // The activity is built directly, so its first home load runs against the offline root
        // with nothing cached.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View view = activity.stackFor("home").get(0).rootView;
        waitForText(view, "Couldn't load this");
        assertNotNull(find(view, "No internet"));
        ApiClient.serverRoot = online;
        click(view, "TRY AGAIN");
        waitForText(view, "New arrivals");
        assertNull(find(view, "Couldn't load this"));

        // Saved now: a new start while offline shows it before any reply, then says so.
        ApiClient.serverRoot = offlineRoot();
        try {
            // A second activity built while offline reads the home cache during setup, so the
            // saved text is there before any request completes.
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            View saved = again.stackFor("home").get(0).rootView;
            assertNotNull(find(saved, "New arrivals"));
            // The offline notice is searched for in the decor view, not the page; waiting for it
            // means the failed request has returned.
            View window = again.getWindow().getDecorView();
            waitForText(window, "You're offline. Showing what we saved.");
            // Checked again after the failure, to show the error did not replace the saved
            // content.
            assertNotNull(find(saved, "New arrivals"));
            assertNull(find(saved, "Couldn't load this"));
        } finally {
            ApiClient.serverRoot = online;
        }
    }

    @Test
    public void parseTimestampReadsOffsetsAndGivesZeroForBadInput() {
        long instant = 1704103200000L; // 2024-01-01 10:00 UTC
        // 15:45 at +05:45 less 5 h 45 min, and 05:00 at -05:00 plus 5 h, both give 10:00 UTC, the
        // same instant.
        assertEquals(instant, HomePageView.parseTimestamp("2024-01-01T10:00:00Z"));
        assertEquals(instant, HomePageView.parseTimestamp("2024-01-01T15:45:00+05:45"));
        assertEquals(instant, HomePageView.parseTimestamp("2024-01-01T05:00:00-05:00"));
        // Null, empty, a date alone, a time without a zone and free text all give 0 instead of
        // throwing.
        assertEquals(0, HomePageView.parseTimestamp(null));
        assertEquals(0, HomePageView.parseTimestamp(""));
        assertEquals(0, HomePageView.parseTimestamp("2024-01-01"));
        assertEquals(0, HomePageView.parseTimestamp("2024-01-01T10:00:00"));
        assertEquals(0, HomePageView.parseTimestamp("soon"));
    }
}
