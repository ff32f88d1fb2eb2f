/*
 * Routes a click to one of several screen actions chosen by kind, casting owner and data to
 * whatever that kind expects. Kinds 0 to 7 each have a fixed pair of types. Any other kind falls
 * to the default branch, which treats owner as an ActivityScreen and data as a deep-link string.
 * If the pair doesn't match the kind, the click throws ClassCastException.
 */
package app.shop;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.thehouseofyasuka.app.MainActivity;

import org.json.JSONObject;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;

    public final Object data;

    public final Object owner;

    public ActionClickListener(Object owner, int kind, Object data) {
        this.kind = kind;
        this.owner = owner;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                JSONObject item = (JSONObject) data;
                ((Page) owner).activity.shareLink(item.optString("title"), item.optString("share_url"));
                return;
            case 1:
                ((BagPage) owner).host.pushScreen(new ProductPage(((JSONObject) data).optString("slug")));
                return;
            case 2:
                TextView answer = (TextView) owner;
                ImageView chevron = (ImageView) data;
                // Visibility is read before it is changed. A hidden or GONE answer opens and the
                // chevron turns to 45 degrees; a visible one collapses and the chevron goes back
                // to 0, each over 180 ms.
                boolean opening = answer.getVisibility() != View.VISIBLE;
                answer.setVisibility(opening ? View.VISIBLE : View.GONE);
                chevron.animate().rotation(opening ? 45f : 0f).setDuration(180).start();
                return;
            case 3:
                ((HomePageView) owner).host.openCollection(((JSONObject) data).optString("slug"), null);
                return;
            case 4:
                MainActivity activity = (MainActivity) owner;
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                UiHelper.animatePress(view);
                // Clears pendingHandover before switching to the tab named by data.
                activity.pendingHandover = null;
                activity.showTab((String) data);
                return;
            case 5:
                ((OrderDetailPage) owner).host.openWhatsApp((String) data);
                return;
            case 6:
                final ProductPage productPage = (ProductPage) owner;
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                productPage.selectedSize = (String) data;
                productPage.hintView.setVisibility(View.GONE);
                productPage.renderSizes();
                return;
            case 7:
                final ShopScreen shopScreen = (ShopScreen) owner;
                Runnable filterChange = (Runnable) data;
                // The filter change runs first, so buildChips marks the newly active chips and
                // loadProducts builds its query from the updated fields.
                filterChange.run();
                shopScreen.buildChips();
                shopScreen.loadProducts();
                return;
            default:
                ActivityScreen screen = (ActivityScreen) owner;
                UiHelper.animatePress(view);
                screen.host.handleDeepLink((String) data);
                return;
        }
    }
}
