package com.thehouseofyasuka.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.shop.AccountPage;
import app.shop.ActivityScreen;
import app.shop.BagPage;
import app.shop.HomePageView;
import app.shop.Page;
import app.shop.ShopScreen;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

// The shop server is not reachable here: nothing below waits for or reads a reply.
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainActivityTest {
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void startsOnHomeAndEachTabPushesAndPops() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals("home", activity.currentTab);
        Page home = activity.stackFor("home").get(0);
        assertTrue(home instanceof HomePageView);
        assertSame(activity, home.host);
        assertSame(activity, home.activity);
        assertEquals(1, activity.screenContainer.getChildCount());
        assertSame(home.rootView, activity.screenContainer.getChildAt(0));
        // The start-up cover has faded out and gone.
        assertEquals(View.GONE, activity.bottomBar.getVisibility());

        Class<?>[] roots = {HomePageView.class, ShopScreen.class, ActivityScreen.class, BagPage.class, AccountPage.class};
        for (int i = 0; i < MainActivity.TAB_NAMES.length; i++) {
            String tab = MainActivity.TAB_NAMES[i];
            activity.topBar.getChildAt(i).performClick();
            settle();
            assertEquals(tab, activity.currentTab);
            Page root = activity.stackFor(tab).get(0);
            assertTrue(tab, roots[i].isInstance(root));
            assertSame(root.rootView, activity.screenContainer.getChildAt(0));

            HomePageView pushed = new HomePageView("faq");
            activity.pushScreen(pushed);
            settle();
            assertEquals(2, activity.stackFor(tab).size());
            assertSame(activity, pushed.host);
            assertEquals(1, activity.screenContainer.getChildCount());
            assertSame(pushed.rootView, activity.screenContainer.getChildAt(0));

            activity.getOnBackPressedDispatcher().onBackPressed();
            settle();
            assertEquals(1, activity.stackFor(tab).size());
            assertEquals(1, activity.screenContainer.getChildCount());
            assertSame(root.rootView, activity.screenContainer.getChildAt(0));
            assertEquals(0f, root.rootView.getTranslationX(), 0f);
        }
    }
}
