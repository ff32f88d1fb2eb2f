/*
 * Robolectric tests for the journal tab, its article pages and the updates page run through the
 * harness with the main looper paused. The first test opens the featured card, checks the
 * article's header texts, drives the VideoView film through its prepared, completion and error
 * listeners, opens an answer and checks the share intent, then follows keep reading to a story
 * without a film and on to the shop tab. The second checks the order and content of update cards,
 * how many carry an image, the updates_seen preference, and a card's link. The third switches the
 * server root between an offline root and the online one to check the retry, that saved lists
 * survive a failed refresh, and that an article with nothing saved shows an error it can retry.
 */
package com.thehouseofyasuka.app;

import static com.thehouseofyasuka.app.AppHarness.click;
import static com.thehouseofyasuka.app.AppHarness.find;
import static com.thehouseofyasuka.app.AppHarness.first;
import static com.thehouseofyasuka.app.AppHarness.offlineRoot;
import static com.thehouseofyasuka.app.AppHarness.settle;
import static com.thehouseofyasuka.app.AppHarness.start;
import static com.thehouseofyasuka.app.AppHarness.texts;
import static com.thehouseofyasuka.app.AppHarness.top;
import static com.thehouseofyasuka.app.AppHarness.waitFor;
import static com.thehouseofyasuka.app.AppHarness.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import app.shop.ActivityScreen;
import app.shop.ApiClient;
import app.shop.AspectFrameLayout;
import app.shop.JournalPage;
import app.shop.Page;
import app.shop.PlaybackCompletionListener;
import app.shop.UiHelper;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class JournalTest {
    @Rule
    public final TestRule finishAppWork = AppHarness.FINISH_APP_WORK;

    /**
     * Counts only direct AspectFrameLayout children, the wrapper images are drawn in; images
     * nested deeper are not counted.
     */
    private static int directImages(ViewGroup column) {
        int n = 0;
        for (int i = 0; i < column.getChildCount(); i++) if (column.getChildAt(i) instanceof AspectFrameLayout) n++;
        return n;
    }

    @Test
    public void journalTabOpensArticlesWithFilmQuestionsMoreAndShare() {
        MainActivity activity = start();
        activity.showTab("journal");
        View list = AppHarness.screen(activity);
        waitForText(list, "Caring for linen");
        // The first card is the featured one: only it shows its excerpt.
        List<String> cards = texts(list);
        assertTrue(cards.indexOf("Three ways to wear a wrap dress") < cards.indexOf("Choosing a festive kurta set"));
        assertNotNull(find(list, "One linen wrap, three moods"));
        assertNull(find(list, "Fabric, fit and colour"));

        click(list, "Three ways to wear a wrap dress");
        JournalPage article = (JournalPage) top(activity);
        // The film badge is awaited, so the article's reply has been rendered before its texts are
        // read.
        waitForText(article.contentLayout, "WATCH · 45 SEC");
        List<String> shown = texts(article.contentLayout);
        assertEquals("STYLE GUIDE", shown.get(0));
        assertEquals("  ·  1 min read", shown.get(1));
        assertEquals("Three ways to wear a wrap dress", shown.get(2));
        assertEquals("One linen wrap, three moods: office, brunch and a wedding evening.", shown.get(3));
        assertNotNull(find(article.contentLayout, "Tying the wrap three ways."));
        assertNotNull(find(article.contentLayout, "3. To a wedding evening"));

        // The film: a tap on the play button hides it and the badge and plays the film; once
        // prepared the poster goes; a failure toasts and brings the play button back.
        VideoView player = first(article.contentLayout, VideoView.class);
        click(article.contentLayout, "▶");
        assertSame(player, article.player);
        assertNull(find(article.contentLayout, "▶"));
        assertNull(find(article.contentLayout, "WATCH · 45 SEC"));
        ShadowVideoView film = shadowOf(player);
        assertTrue(film.getVideoURIString().endsWith("/media/film-wrap-dress.mp4"));
        // The poster is the player's sibling at index 1 in their shared parent, an index fixed by
        // the layout order.
        View poster = ((ViewGroup) player.getParent()).getChildAt(1);
        // The listeners captured by the shadow are called directly with a null MediaPlayer, so
        // they must not rely on that argument.
        film.getOnPreparedListener().onPrepared(null);
        settle();
        assertEquals(View.GONE, poster.getVisibility());
        // START means the prepared listener started the VideoView.
        assertEquals(ShadowVideoView.START, film.getCurrentVideoState());
        // The completion listener is the app's own class and exposes the MediaController it shows
        // when the film ends.
        PlaybackCompletionListener end = (PlaybackCompletionListener) film.getOnCompletionListener();
        // A real player hands itself to the controller once it opens the film; the stand-in never opens it.
        end.controller.setMediaPlayer(player);
        end.onCompletion(null);
        assertTrue(end.controller.isShowing());
        // After an error the toast is searched for in the whole window, and the play button must
        // be back in the content.
        film.getOnErrorListener().onError(null, 1, 0);
        settle();
        assertNotNull(find(activity.getWindow().getDecorView(), "The film couldn't play right now."));
        assertNotNull(find(article.contentLayout, "▶"));

        // Answers open on a tap.
        assertNull(find(article.contentLayout, "The wrap adjusts"));
        // The answer is absent until its question is tapped.
        click(article.contentLayout, "Which size should I take in a wrap dress?");
        assertNotNull(find(article.contentLayout, "The wrap adjusts"));

        click(article.contentLayout, "SHARE THIS STORY");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the share intent in EXTRA_INTENT, whose text ends with the story's
        // journal path.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/journal/three-ways-to-wear-a-wrap-dress"));

        // Keep reading: the next story has no film, so its image heads it, and its first block,
        // the same image, is not shown twice.
        assertNotNull(find(article.contentLayout, "Keep reading"));
        click(article.contentLayout, "Choosing a festive kurta set");
        JournalPage next = (JournalPage) top(activity);
        waitForText(next.contentLayout, "Cotton silk holds embroidery");
        // With no film the image heads the page, and since the matching first block is dropped,
        // exactly one direct image remains.
        assertEquals(1, directImages(next.contentLayout));

        // This button switches the current tab to shop instead of pushing a page.
        click(next.contentLayout, "SHOP THE COLLECTION");
        assertEquals("shop", activity.currentTab);
    }

    @Test
    public void updatesShowKindImageBodyAndLinkAndRecordTheNewest() {
        MainActivity activity = start();
        activity.showTab("user");
        settle();
        click(AppHarness.screen(activity), "Updates");
        ActivityScreen updates = (ActivityScreen) top(activity);
        waitForText(updates.contentLayout, "Just in: Linen Co-ord Set");
        List<String> shown = texts(updates.contentLayout);
        // Kind labels must come in this order: new arrival, then offer, then news.
        int arrival = shown.indexOf("NEW ARRIVAL"), offer = shown.indexOf("OFFER"), news = shown.indexOf("NEWS");
        assertTrue(shown.toString(), arrival >= 0 && arrival < offer && offer < news);
        // Each card lists kind, title, body and link label in turn, so the three texts after the
        // kind are read by offset.
        assertEquals("Just in: Linen Co-ord Set", shown.get(arrival + 1));
        assertEquals("A cropped shirt and wide trousers in soft olive linen.", shown.get(arrival + 2));
        assertEquals("SEE IT  →", shown.get(arrival + 3));
        assertEquals("Every province, with Cash on Delivery.", shown.get(shown.size() - 1));
        assertEquals(3, countCardsWithImages(updates.contentLayout));
        // Opening the page records the newest update in the updates_seen preference, here the
        // string 3.
        assertEquals("3", UiHelper.getPref("updates_seen", null));

        click(updates.contentLayout, "SEE IT");
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link path is joined to the current server root before the view intent starts.
        assertEquals(ApiClient.serverRoot + "/products/linen-co-ord-set", link.getDataString());
    }

    /**
     * Counts direct children that are ViewGroups holding exactly one direct image wrapper; cards
     * with none or two are not counted.
     */
    private static int countCardsWithImages(ViewGroup column) {
        int n = 0;
        for (int i = 0; i < column.getChildCount(); i++) {
            View card = column.getChildAt(i);
            if (card instanceof ViewGroup && directImages((ViewGroup) card) == 1) n++;
        }
        return n;
    }

    @Test
    public void offlineListsShowRetryWithoutCacheAndKeepTheirCacheAndArticlesRetry() {
        MainActivity activity = start();
        // serverRoot is static, so the online value is kept and restored in finally to keep later
        // tests online.
        String online = ApiClient.serverRoot;
        try {
            // The journal tab and the updates page: an error with retry until something is saved,
            // then a failed refresh keeps what is shown.
            ApiClient.serverRoot = offlineRoot();
            activity.showTab("journal");
            Page journal = top(activity);
            waitForText(journal.contentLayout, "Couldn't load this");
            ApiClient.serverRoot = online;
            click(journal.contentLayout, "TRY AGAIN");
            waitForText(journal.contentLayout, "Caring for linen");
            ApiClient.serverRoot = offlineRoot();
            // The same check of a failed refresh runs on the journal list here and on the updates
            // page below.
            keptAfterFailedRefresh(journal, "Caring for linen");

            activity.showTab("user");
            settle();
            click(AppHarness.screen(activity), "Updates");
            Page updates = top(activity);
            waitForText(updates.contentLayout, "Couldn't load this");
            ApiClient.serverRoot = online;
            click(updates.contentLayout, "TRY AGAIN");
            waitForText(updates.contentLayout, "Now delivering across Nepal");
            ApiClient.serverRoot = offlineRoot();
            keptAfterFailedRefresh(updates, "Now delivering across Nepal");

            // An article is not saved: offline it shows the error, whose retry loads it.
            activity.showTab("journal");
            // The journal list still shows its saved cards, so the card is clicked without
            // waiting.
            click(journal.contentLayout, "Caring for linen");
            JournalPage article = (JournalPage) top(activity);
            // Articles are not cached, so offline the article shows the error rather than earlier
            // content.
            waitForText(article.contentLayout, "Couldn't load this");
            ApiClient.serverRoot = online;
            click(article.contentLayout, "TRY AGAIN");
            waitForText(article.contentLayout, "Wash in cold water");
        } finally {
            ApiClient.serverRoot = online;
        }
    }

    /**
     * Setting the refreshing flag and calling reload does what a pull does; once the flag clears,
     * the request is over, and the saved text must remain with no error shown.
     */
    private static void keptAfterFailedRefresh(Page page, String text) {
        page.refreshLayout.setRefreshing(true);
        page.reload();
        waitFor(() -> !page.refreshLayout.isRefreshing());
        assertNotNull(find(page.contentLayout, text));
        assertNull(find(page.contentLayout, "Couldn't load this"));
    }
}
