package app.window;

import android.view.View;
import android.view.Window;

import app.support.ViewAction;
import app.view.SystemBarController;

/**
 * Below API 26: light status bar icons through the decor view's system UI flags; light
 * navigation bar icons do not exist yet.
 */
public class SystemBarControllerLegacy extends SystemBarController {
    public final Window window;
    public final ViewAction viewAction;

    public SystemBarControllerLegacy(Window window, ViewAction viewAction) {
        this.window = window;
        this.viewAction = viewAction;
    }

    @Override
    public void setLightStatusBars(boolean light) {
        setFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
    }

    @Override
    public void setLightNavigationBars(boolean light) {
    }

    final void setFlag(int flag, boolean on) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
    }
}
