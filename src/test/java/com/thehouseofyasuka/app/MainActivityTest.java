/*
 * Robolectric tests cover the main activity's tab bar, its per-tab page stacks, back handling, the
 * bag badge and links to other apps. The local start first sets the server's app version so no
 * update sheet covers the pages, and assertShows checks that the single view in the screen
 * container is the root view of the top page of the current tab's stack, at the expected depth.
 * The first test walks every tab, pushes and pops product pages, checks that each tab keeps its
 * own stack, and that system back steps down, then to home, then finishes the activity. The second
 * turns on activity checks so links with no app to take them show a toast instead of starting
 * anything.
 */
package com.thehouseofyasuka.app;

import static com.thehouseofyasuka.app.AppHarness.click;
import static com.thehouseofyasuka.app.AppHarness.find;
import static com.thehouseofyasuka.app.AppHarness.screen;
import static com.thehouseofyasuka.app.AppHarness.settle;
import static com.thehouseofyasuka.app.AppHarness.top;
import static com.thehouseofyasuka.app.AppHarness.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import app.shop.AccountPage;
import app.shop.ActivityScreen;
import app.shop.BagPage;
import app.shop.HomePageView;
import app.shop.Page;
import app.shop.ProductPage;
import app.shop.ShopScreen;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainActivityTest {
    @Rule
    public final TestRule finishAppWork = AppHarness.FINISH_APP_WORK;

    /**
     * Tab labels in the order of MainActivity.TAB_NAMES and the roots array below; the loop pairs
     * all three by index.
     */
    private static final String[] LABELS = {"Home", "Shop", "Journal", "Bag", "Account"};

    private static MainActivity start() {
        AppHarness.server().setAppVersion(32); // no update sheet over the pages
        return AppHarness.start();
    }

    // The one page view on screen is the top of the current tab's stack.
    private static void assertShows(MainActivity a, String tab, Class<?> page, int depth) {
        assertEquals(tab, a.currentTab);
        assertEquals(depth, a.stackFor(tab).size());
        assertTrue(page.isInstance(top(a, tab)));
        // One child in the container means the previous page's view was removed on the switch.
        assertEquals(1, a.screenContainer.getChildCount());
        assertSame(top(a, tab).rootView, screen(a));
    }

    private static void openProduct(MainActivity a, String name) {
        waitForText(screen(a), name);
        click(screen(a), name);
        // ADD TO BAG appearing marks the product page as loaded.
        waitForText(screen(a), "ADD TO BAG");
    }

    @Test
    public void tabsPageStackBackAndBagBadge() {
        MainActivity a = start();
        // Messages shown over the pages are searched for from this root view.
        View root = (View) a.startupCover.getParent();
        assertShows(a, "home", HomePageView.class, 1);
        assertEquals(View.GONE, a.startupCover.getVisibility()); // the start-up cover has gone
        assertEquals(View.GONE, a.cartBadge.getVisibility());
        Class<?>[] roots = {HomePageView.class, ShopScreen.class, ActivityScreen.class, BagPage.class, AccountPage.class};
        for (int i = 0; i < LABELS.length; i++) {
            click(a.tabBar, LABELS[i]);
            assertShows(a, MainActivity.TAB_NAMES[i], roots[i], 1);
            assertTrue(a.tabBar.getChildAt(i).isSelected());
        }

        // A product pushed from home, added to the bag: the badge counts it at once, a toast shows and goes.
        click(a.tabBar, "Home");
        openProduct(a, "Satin Camisole");
        assertShows(a, "home", ProductPage.class, 2);
        find(screen(a), "ADD TO BAG").performClick();
        // The badge is checked before any settle, so the click sets the count directly.
        assertEquals(View.VISIBLE, a.cartBadge.getVisibility());
        assertEquals("1", a.cartBadge.getText().toString());
        assertNotNull(find(root, "Added to your bag: Satin Camisole"));
        // Three settles let the message's timed removal run, after which it must be gone.
        settle();
        settle();
        settle();
        assertNull(find(root, "Added to your bag"));

        // Its back chevron returns to home.
        ArrayList<View> back = new ArrayList<>();
        // The back chevron is matched by content description, not text, and the product page must
        // have exactly one.
        screen(a).findViewsWithText(back, "Back", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, back.size());
        back.get(0).performClick();
        settle();
        assertShows(a, "home", HomePageView.class, 1);

        // Each tab keeps its own stack.
        click(a.tabBar, "Shop");
        openProduct(a, "Linen Wrap Dress");
        Page product = top(a, "shop");
        click(a.tabBar, "Home");
        assertShows(a, "home", HomePageView.class, 1);
        click(a.tabBar, "Shop");
        assertShows(a, "shop", ProductPage.class, 2);
        // The same instance, so switching tabs keeps the pushed page instead of building a new
        // one.
        assertSame(product, top(a, "shop"));

        // System back: the page under it, then home, then the app leaves.
        a.getOnBackPressedDispatcher().onBackPressed();
        settle();
        assertShows(a, "shop", ShopScreen.class, 1);
        a.getOnBackPressedDispatcher().onBackPressed();
        settle();
        assertShows(a, "home", HomePageView.class, 1);
        assertFalse(a.isFinishing());
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void linksOutWithNoAppToTakeThemSayWhy() {
        MainActivity a = start();
        ShadowActivity shadow = shadowOf(a);
        View root = (View) a.startupCover.getParent();
        // With no app to take them, links out say so in a toast.
        shadowOf(a.getApplication()).checkActivities(true);
        a.handleDeepLink("call");
        // For the call link the toast gives the number; other links get the general message.
        assertNotNull(find(root, "Call us on +977 9800000000."));
        a.handleDeepLink("whatsapp:Hi");
        assertNotNull(find(root, "No app on this phone can open this link."));
        // No intent is recorded, since each start failed.
        assertNull(shadow.getNextStartedActivity());
    }
}
