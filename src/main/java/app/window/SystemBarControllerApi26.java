/*
 * Extends the legacy decor-flag controller for API 26 to 29, keeping its status bar handling and
 * adding light navigation bar icons through the same shared setFlag helper.
 */
package app.window;

import android.view.View;
import android.view.Window;

import app.support.ViewAction;

/**
 * API 26-29: as below 26, plus light navigation bar icons.
 */
public final class SystemBarControllerApi26 extends SystemBarControllerLegacy {
    public SystemBarControllerApi26(Window window, ViewAction viewAction) {
        super(window, viewAction);
    }

    @Override
    public void setLightNavigationBars(boolean light) {
        setFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
    }
}
