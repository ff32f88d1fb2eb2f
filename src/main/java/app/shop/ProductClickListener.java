/*
 * Routes taps on product page controls to one of eight behaviours, chosen by the action number
 * fixed at construction: size guide, two addToBag variants, a WhatsApp order message, wishlist
 * toggle, share, and quantity down or up. It reads and writes state on the owning ProductPage and
 * reaches the activity through owner.host.
 */
package app.shop;

import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callbacks.WishlistCallback;

import org.json.JSONObject;

// Click handler for the product page's buttons; the action number picks what a tap does.
public final class ProductClickListener implements android.view.View.OnClickListener {
    public final ProductPage owner;
    public final int action;

    public ProductClickListener(ProductPage owner, int action) {
        this.owner  = owner;
        this.action = action;
    }

    @Override public final void onClick(View v) {
        switch (action) {
            case 0: // View size guide
                owner.host.openScreen("size-guide");
                break;
                
            // Same call as case 2, with true instead of false.
            case 1:
                owner.addToBag(true);
                break;
                
            case 2: // Add product to bag
                owner.addToBag(false);
                break;
                
            case 3: // Open WhatsApp to send custom order request text
                String waText = "Namaste! I'd like to order " + owner.product.optString("name")
                        + (owner.selectedSize != null ? " in size " + owner.selectedSize : "")
                        + (owner.quantity > 1 ? " x" + owner.quantity : "") + ".";
                owner.host.openWhatsApp("https://wa.me/9779800000000?text=" + Uri.encode(waText));
                break;
                
            case 4: // Wishlist save toggle
                // The clicked view must be a LinearLayout whose second child is the TextView
                // label, which is handed to the callback.
                LinearLayout wishlistBtn = (LinearLayout) v;
                TextView labelView = (TextView) wishlistBtn.getChildAt(1);
                
                // Ensure user is authenticated
                if (!UiHelper.isLoggedIn()) {
                    owner.host.showToast("Sign in to save pieces you love.");
                    owner.host.showTab("user");
                    return;
                }
                
                UiHelper.animatePress(owner.saveIcon);
                
                // The POST carries an empty JSON body; only the product id in the path picks the
                // item, and a missing id gives 0.
                JSONObject dummyBody = new JSONObject(); 
                String endpoint = "wishlist/" + owner.product.optInt("id");
                
                WishlistCallback wishlistCallback = new WishlistCallback();
                wishlistCallback.page = owner;
                wishlistCallback.label = labelView;
                ApiClient.post(endpoint, dummyBody, wishlistCallback);
                break;
                
            case 5: // Share link
                owner.host.shareLink(owner.product.optString("name"), owner.product.optString("share_url"));
                break;
                
            case 6: // Decrement quantity
                // Quantity stays within 1 to 10: decrementing from 1 stays at 1, and incrementing
                // from 10 stays at 10.
                owner.quantity = Math.max(1, Math.min(10, owner.quantity - 1));
                owner.quantityView.setText(String.valueOf(owner.quantity));
                break;
                
            // Any action number other than 0 through 6 lands here and increments.
            default: // Increment quantity
                owner.quantity = Math.max(1, Math.min(10, owner.quantity + 1));
                owner.quantityView.setText(String.valueOf(owner.quantity));
                break;
        }
    }
}
