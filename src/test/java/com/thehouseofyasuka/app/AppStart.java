package com.thehouseofyasuka.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * The app's start command (see README): MainActivity under Robolectric against the stand-in server,
 * printing what the home screen shows. Not one of the tests: its name is outside surefire's patterns.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {
    @Test
    public void run() {
        MainActivity activity = AppHarness.start();
        System.out.println("Shop server stand-in: " + AppHarness.server().root());
        AppHarness.waitFor(() -> AppHarness.find(activity.screenContainer, "New arrivals") != null);
        System.out.println("Home screen:");
        for (String line : AppHarness.texts(activity.screenContainer)) System.out.println("  " + line.replace('\n', ' '));
        System.out.println("Tabs: " + String.join(" | ", AppHarness.texts(activity.tabBar)));
    }
}
