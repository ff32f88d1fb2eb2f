/*
 * Runs small deferred jobs on MainActivity, chosen by code. 0 scales the cart badge back to 1, 1
 * hides the startup cover, and 2 refreshes the cart badge. 3 fades out the startup cover and
 * restyles the system bars. Any other code requests the server's info endpoint and hands the
 * response to UpdateChecker.
 */
package app.shop;

import android.os.Build;
import android.view.View;
import android.view.Window;

import app.support.ViewAction;
import app.view.SystemBarController;
import app.window.SystemBarControllerApi26;
import app.window.SystemBarControllerApi30;
import app.window.SystemBarControllerLegacy;

import com.thehouseofyasuka.app.MainActivity;

public final class MainActivityRunnable implements Runnable {
    public final MainActivity activity;

    public MainActivityRunnable(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                // Returns the badge to normal size over 160 ms from whatever scale it was left at.
                activity.cartBadge.animate().scaleX(1.0F).scaleY(1.0F).setDuration(160L).start();
                return;
            case 1:
                activity.startupCover.setVisibility(View.GONE);
                return;
            case 2:
                activity.updateCartBadge();
                return;
            case 3:
                // coverFadeStarted makes code 3 run only once, so repeated posts start just one
                // fade and one change to the bars.
                if (!activity.coverFadeStarted) {
                    activity.coverFadeStarted = true;
                    // Code 1 runs as the end action, so the cover is hidden only after its alpha
                    // reaches 0.
                    activity.startupCover.animate().alpha(0.0F).setDuration(420L).withEndAction(new MainActivityRunnable(activity, 1)).start();
                    int color = -264206;
                    // Both bars get the same colour, and the controller below then sets them to
                    // light style so the system draws dark icons on them.
                    activity.getWindow().setStatusBarColor(color);
                    activity.getWindow().setNavigationBarColor(color);
                    Window window = activity.getWindow();
                    ViewAction viewAction = new ViewAction(activity.getWindow().getDecorView(), 5);
                    int sdk = Build.VERSION.SDK_INT;
                    SystemBarController ctrl;
                    // Pick the system bar controller that matches the running API level.
                    if (sdk >= Build.VERSION_CODES.R) {
                        SystemBarControllerApi30 api30 = new SystemBarControllerApi30(window.getInsetsController(), viewAction);
                        ctrl = api30;
                        // The window is assigned after construction; only the API 30 controller
                        // receives it this way.
                        api30.window = window;
                    } else if (sdk >= Build.VERSION_CODES.O) {
                        ctrl = new SystemBarControllerApi26(window, viewAction);
                    } else {
                        ctrl = new SystemBarControllerLegacy(window, viewAction);
                    }

                    ctrl.setLightStatusBars(true);
                    ctrl.setLightNavigationBars(true);
                }

                return;
            default:
                ApiClient.get("info", new UpdateChecker(activity));
        }
    }

    public final int action;
}
