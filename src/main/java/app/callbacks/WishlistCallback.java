package app.callbacks;

import android.widget.TextView;

import com.thehouseofyasuka.app.R;

import org.json.JSONObject;

import app.shop.JsonCallback;
import app.shop.ProductPage;

// Reply of POST wishlist/<id>: the heart and its label follow the saved state the server returns.
public final class WishlistCallback implements JsonCallback {
    public ProductPage page;
    public TextView label;

    @Override
    public final void onSuccess(JSONObject json) {
        boolean saved = json.optBoolean("saved");
        page.saveIcon.setImageResource(saved ? R.drawable.ic_heart_filled : R.drawable.ic_heart);
        label.setText(saved ? "Saved" : "Save");
    }

    @Override
    public final void onError(String message, int statusCode) {
        page.host.showToast(message);
    }
}
