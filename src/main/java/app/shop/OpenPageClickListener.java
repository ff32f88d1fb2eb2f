/*
 * Opens a detail screen for a tapped JSON item after a press animation. Mode 0 pushes a journal
 * page and any other mode pushes a product page, each keyed by the item's slug.
 */
package app.shop;

import android.view.View;

import com.thehouseofyasuka.app.MainActivity;

import org.json.JSONObject;

public final class OpenPageClickListener implements View.OnClickListener {
    public final JSONObject item;
    public final MainActivity activity;
    public final int mode;

    public OpenPageClickListener(MainActivity activity, JSONObject item, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0: UiHelper.animatePress(v);
                    // optString gives an empty string if the item has no slug.
                    this.activity.pushScreen(new JournalPage(this.item.optString("slug")));
                    break;
            default: UiHelper.animatePress(v);
                    this.activity.pushScreen(new ProductPage(this.item.optString("slug")));
        }
    }
}
