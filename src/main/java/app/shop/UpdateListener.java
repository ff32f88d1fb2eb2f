package app.shop;

import android.content.Context;

import com.thehouseofyasuka.app.Updates;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UpdateListener implements JsonCallback {
    // Set by the check at start, which posts what arrived; the one on subscribing only sets the baseline.
    public final Context context;

    public UpdateListener() {
        this(null);
    }

    public UpdateListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onSuccess(JSONObject data) {
        JSONArray updates = data.optJSONArray("updates");
        // A missing or empty list keeps the previously saved value. Only the first entry's id is
        // stored.
        if (updates == null || updates.length() <= 0) return;
        if (context != null) Updates.post(context, updates);
        UiHelper.setPref("last_update", String.valueOf(updates.optJSONObject(0).optInt("id")));
    }
}
