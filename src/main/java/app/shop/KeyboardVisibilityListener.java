package app.shop;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.thehouseofyasuka.app.MainActivity;

public final class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final MainActivity activity;
    public final View view;

    public KeyboardVisibilityListener(MainActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onGlobalLayout() {
        Rect visibleFrame = new Rect();
        this.view.getWindowVisibleDisplayFrame(visibleFrame);
        // This is the height hidden below the visible frame. For example, a 2000 px root with a
        // frame bottom of 1200 gives 800, which is above the 360 px threshold (0.18 × 2000).
        int heightDiff = this.view.getRootView().getHeight() - visibleFrame.bottom;
        // The keyboard counts as shown once it covers more than 18% of the root view.
        boolean visible = heightDiff > this.view.getRootView().getHeight() * 0.18D;
        // The tab bar is only touched when the estimate changes, with activity.keyboardVisible
        // holding the last known state, so repeated layouts do no extra work.
        if (visible != activity.keyboardVisible) {
            activity.keyboardVisible = visible;
            activity.tabBar.setVisibility(visible ? View.GONE : View.VISIBLE);
        }

    }
}
