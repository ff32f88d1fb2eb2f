/*
 * Sets light status and navigation bar icons on API 30 and later through a WindowInsetsController
 * given at construction, not through decor view flags.
 */
package app.window;

import android.view.Window;
import android.view.WindowInsetsController;

import app.support.ViewAction;
import app.view.SystemBarController;

/**
 * API 30+: the window's WindowInsetsController sets the bar appearance.
 */
public final class SystemBarControllerApi30 extends SystemBarController {
    public final WindowInsetsController controller;
    public final ViewAction viewAction;
    public Window window;

    public SystemBarControllerApi30(WindowInsetsController controller, ViewAction viewAction) {
        this.controller = controller;
        this.viewAction = viewAction;
    }

    @Override
    public void setLightStatusBars(boolean light) {
        // The second argument is the mask, so only the light-status bit changes: passing the flag
        // sets it, passing 0 clears it, and other appearance bits stay as they are.
        controller.setSystemBarsAppearance(light ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    @Override
    public void setLightNavigationBars(boolean light) {
        // Same pattern as the status bar, masked to the light-navigation bit alone.
        controller.setSystemBarsAppearance(light ? WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS : 0,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
