package app.shop;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.thehouseofyasuka.app.MainActivity;

import org.json.JSONObject;

/**
 * One listener for many actions; kind picks the branch and fixes the runtime types of owner and
 * data, so a mismatch throws ClassCastException.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;

    public final Object data;

    public final Object owner;

    public ActionClickListener(Object obj, int i, Object obj2) {
        kind = i;
        owner = obj;
        data = obj2;
    }

    @Override
    public final void onClick(View view) {
        final Object obj = this.owner;
        Object obj2 = this.data;
        switch (kind) {
            case 0:
                MainActivity mainActivity = ((Page) obj).activity;
                JSONObject item = (JSONObject) obj2;
                mainActivity.shareLink(item.optString("title"), item.optString("share_url"));
                return;
            case 1:
                BagPage bagPage = (BagPage) obj;
                MainActivity mainActivity2 = bagPage.host;
                String optString3 = ((JSONObject) obj2).optString("slug");
                mainActivity2.pushScreen(new ProductPage(optString3));
                return;
            case 2:
                TextView textView = (TextView) obj;
                ImageView imageView = (ImageView) obj2;
                // Toggles the text and turns the icon 45 degrees while the text is open.
                boolean z = textView.getVisibility() != View.VISIBLE;
                textView.setVisibility(z ? View.VISIBLE : View.GONE);
                imageView.animate().rotation(z ? 45f : 0f).setDuration(180).start();
                return;
            case 3:
                HomePageView homePageView = (HomePageView) obj;
                MainActivity mainActivity3 = homePageView.host;
                mainActivity3.openCollection(((JSONObject) obj2).optString("slug"), null);
                return;
            case 4:
                String[] strArr = MainActivity.TAB_NAMES;
                MainActivity mainActivity4 = (MainActivity) obj;
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                UiHelper.animatePress(view);
                // Clears pendingHandover before the tab switch.
                mainActivity4.pendingHandover = null;
                mainActivity4.showTab((String) obj2);
                return;
            case 5:
                ((OrderDetailPage) obj).host.openWhatsApp((String) obj2);
                return;
            case 6:
                final ProductPage productPage = (ProductPage) obj;
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                productPage.selectedSize = (String) obj2;
                productPage.hintView.setVisibility(View.GONE);
                productPage.renderSizes();
                return;
            case 7:
                final ShopScreen shopScreen = (ShopScreen) obj;
                Runnable runnable = (Runnable) obj2;
                // The filter change must run first so buildChips marks the new active chip and
                // loadProducts builds its path from the new state.
                runnable.run();
                shopScreen.buildChips();
                shopScreen.loadProducts();
                return;
            default:
                Page newsPage = (ActivityScreen) obj;
                UiHelper.animatePress(view);
                newsPage.host.handleDeepLink((String) obj2);
                return;
        }
    }
}
