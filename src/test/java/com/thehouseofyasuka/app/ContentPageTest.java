/*
 * Robolectric tests drive the content pages opened from account rows, and the block renderer
 * behind them, through the shared harness with the main looper paused, so queued work runs only
 * when the harness settles or waits. One test opens the size guide and contact pages and checks
 * their blocks, the table built from row blocks, the image description, the chat button and the
 * intents the contact links start. Another feeds UiHelper.renderBlocks a hand-built JSON array
 * that covers each block type, a null entry and a row without cells. The last swaps the static
 * ApiClient.serverRoot for an offline root to check the retry shown when nothing is saved, and
 * that the saved copy survives a failed refresh and a reopen; a finally block puts the online root
 * back so later tests are not left offline.
 */
package com.thehouseofyasuka.app;

import static com.thehouseofyasuka.app.AppHarness.click;
import static com.thehouseofyasuka.app.AppHarness.find;
import static com.thehouseofyasuka.app.AppHarness.settle;
import static com.thehouseofyasuka.app.AppHarness.start;
import static com.thehouseofyasuka.app.AppHarness.texts;
import static com.thehouseofyasuka.app.AppHarness.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.shop.ApiClient;
import app.shop.ChatSheet;
import app.shop.HomePageView;
import app.shop.UiHelper;

import java.util.ArrayList;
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

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ContentPageTest {
    /**
     * The harness's shared rule wraps every test in this class.
     */
    @Rule
    public final TestRule finishAppWork = AppHarness.FINISH_APP_WORK;

    /** The tables renderBlocks put in the column: each is the LinearLayout in a HorizontalScrollView. */
    private static List<LinearLayout> tables(LinearLayout column) {
        // Only HorizontalScrollView children count, and each must wrap a LinearLayout as child 0,
        // or the cast throws ClassCastException.
        List<LinearLayout> out = new ArrayList<>();
        for (int i = 0; i < column.getChildCount(); i++) {
            View child = column.getChildAt(i);
            if (child instanceof HorizontalScrollView) out.add((LinearLayout) ((ViewGroup) child).getChildAt(0));
        }
        return out;
    }

    /** Opens an account row's content page and waits for its text. */
    private static HomePageView open(MainActivity activity, String row, String shows) {
        // settle runs the work queued on the paused looper, so the account screen is laid out
        // before the click searches it for the row label.
        activity.showTab("user");
        settle();
        click(AppHarness.screen(activity), row);
        // The cast requires the row to push a HomePageView; waitForText then blocks until the
        // page's content, loaded after the push, holds the expected text.
        HomePageView page = (HomePageView) AppHarness.top(activity);
        waitForText(page.rootView, shows);
        return page;
    }

    @Test
    public void sizeGuideAndContactPagesShowTheirBlocksButtonsAndChat() {
        MainActivity activity = start();
        HomePageView guide = open(activity, "Size guide", "Our sizes");
        // texts gives the column's texts in view order, so index 0 is the page title and index 1
        // the intro paragraph.
        List<String> shown = texts(guide.contentLayout);
        assertEquals("Size guide", shown.get(0));
        assertTrue(shown.get(1).startsWith("Body measurements in inches."));
        for (String text : new String[]{"How to measure", "Measurements are of the body, not the garment.",
                "Bust: around the fullest part, tape level under the arms.", "Free size pieces fit bust 32 to 38 in."}) {
            assertNotNull(text, find(guide.contentLayout, text));
        }
        // The size chart's rows are one table: a head row, then a row per size.
        List<LinearLayout> tables = tables(guide.contentLayout);
        assertEquals(1, tables.size());
        // The first five texts are the four head cells, then the first cell of the first size row;
        // more than four children means a head row plus at least four size rows.
        assertEquals("[Size, Bust, Waist, Hip, XS]", texts(tables.get(0)).subList(0, 5).toString());
        assertTrue(tables.get(0).getChildCount() > 4);
        // An image block is wrapped in an AspectFrameLayout, and its alt text becomes the inner
        // view's content description.
        assertEquals("A measuring tape", contentDescriptionOfImage(guide.contentLayout));

        // ChatSheet.instance is static, so its dialog is dismissed here before the test moves on
        // to the next page.
        click(guide.contentLayout, "STILL HAVE A QUESTION? ASK BOA");
        assertTrue(ChatSheet.instance.dialog.isShowing());
        ChatSheet.instance.dialog.dismiss();
        // handleBack pops the guide, and settle brings the account screen back before the next row
        // is clicked.
        activity.handleBack();
        settle();

        // The contact page adds WhatsApp, call and email above its blocks.
        HomePageView contact = open(activity, "Contact us", "Studio");
        click(contact.contentLayout, "WHATSAPP +977 9800000000");
        // getNextStartedActivity hands back started intents in order, so each link is checked
        // right after its own click.
        Intent whatsapp = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://wa.me/9779800000000", whatsapp.getDataString());
        click(contact.contentLayout, "CALL US");
        assertEquals("tel:+9779800000000", shadowOf(activity).getNextStartedActivity().getDataString());
        click(contact.contentLayout, "EMAIL HELLO@BLUEORCHID.EXAMPLE");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        // The email link uses ACTION_SENDTO with a mailto URI; for the other links only the data
        // string is checked.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:hello@blueorchid.example", mail.getDataString());
    }

    /**
     * Returns the content description of the first direct AspectFrameLayout's first child, or null
     * when there is none; String.valueOf turns a missing description into the text null.
     */
    private static String contentDescriptionOfImage(ViewGroup column) {
        for (int i = 0; i < column.getChildCount(); i++) {
            View child = column.getChildAt(i);
            if (child instanceof app.shop.AspectFrameLayout) return String.valueOf(((ViewGroup) child).getChildAt(0).getContentDescription());
        }
        return null;
    }

    /**
     * Builds a block in the shape the renderer reads: a type key and its text.
     */
    private static JSONObject block(String type, String text) throws JSONException {
        return new JSONObject().put("type", type).put("text", text);
    }

    /**
     * Builds a row block; head marks the header row, and the cells become a JSON array of the
     * given strings.
     */
    private static JSONObject row(boolean head, String... cells) throws JSONException {
        return new JSONObject().put("type", "row").put("head", head).put("cells", new JSONArray(cells));
    }

    @Test
    public void renderBlocksShowsEachTypeAndGroupsOnlyConsecutiveRows() throws JSONException {
        MainActivity activity = start();
        // Fourteen entries: seven single blocks, two rows with a null between them and a third row
        // after it, a paragraph, a lone row and a row with no cells key.
        JSONArray blocks = new JSONArray()
                .put(block("h2", "Heading")).put(block("h3", "Sub")).put(block("quote", "Said"))
                .put(block("li", "Point")).put(new JSONObject().put("type", "img").put("src", "x").put("alt", "Alt"))
                .put(block("caption", "Under")).put(block("other", "Plain"))
                .put(row(true, "A", "B")).put(row(false, "1", "2")).put(JSONObject.NULL).put(row(false, "3", "4"))
                .put(block("p", "Between"))
                .put(row(false, "5", "6"))
                .put(new JSONObject().put("type", "row"));
        LinearLayout column = UiHelper.verticalColumn(activity);
        UiHelper.renderBlocks(activity, column, blocks);

        // h2, h3, quote, li, img, caption, paragraph, table, paragraph, table.
        assertEquals(10, column.getChildCount());
        // The image adds no text, and the unknown type other is drawn as a paragraph, so Plain
        // follows Under.
        assertEquals("[Heading, Sub, Said, Point, Under, Plain, A, B, 1, 2, 3, 4, Between, 5, 6]", texts(column).toString());
        assertEquals("Alt", contentDescriptionOfImage(column));
        List<LinearLayout> tables = tables(column);
        assertEquals(2, tables.size());
        // A null entry does not split a table; a row without cells is still a (blank) line.
        assertEquals(3, tables.get(0).getChildCount());
        // The paragraph Between closes the first table, so the 5 6 row and the row without cells
        // make a second table of 2 lines.
        assertEquals(2, tables.get(1).getChildCount());
        assertEquals(0, ((ViewGroup) tables.get(1).getChildAt(1)).getChildCount());

        // A null array draws nothing and does not throw; the column keeps its 10 children.
        UiHelper.renderBlocks(activity, column, null);
        assertEquals(10, column.getChildCount());
    }

    @Test
    public void offlinePageShowsRetryWithoutCacheAndKeepsTheCacheWithIt() {
        MainActivity activity = start();
        // serverRoot is static and shared by every test, so the online value is kept here and
        // restored in finally.
        String online = ApiClient.serverRoot;
        ApiClient.serverRoot = AppHarness.offlineRoot();
        try {
            // With nothing cached the page shows the load error; the root goes back online before
            // TRY AGAIN, so the retry reaches the server.
            HomePageView page = open(activity, "Privacy policy", "Couldn't load this");
            ApiClient.serverRoot = online;
            click(page.contentLayout, "TRY AGAIN");
            waitForText(page.contentLayout, "What we collect");

            // Saved now: offline, a pull to refresh ends with it kept, and the page opened again
            // shows it before any reply.
            ApiClient.serverRoot = AppHarness.offlineRoot();
            HomePageView pulled = page;
            // Setting the refreshing flag and calling reload does what a pull to refresh does;
            // once the flag clears, the failed request has finished.
            pulled.refreshLayout.setRefreshing(true);
            pulled.reload();
            AppHarness.waitFor(() -> !pulled.refreshLayout.isRefreshing());
            assertNotNull(find(page.contentLayout, "What we collect"));
            assertNull(find(page.contentLayout, "Couldn't load this"));
            activity.handleBack();
            settle();
            // No wait follows the reopen, so the saved text must come from the cache before any
            // reply.
            click(AppHarness.screen(activity), "Privacy policy");
            assertNotNull(find(AppHarness.top(activity).contentLayout, "What we collect"));
        } finally {
            ApiClient.serverRoot = online;
        }
    }
}
