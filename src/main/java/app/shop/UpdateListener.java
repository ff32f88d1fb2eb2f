package app.shop;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UpdateListener implements JsonCallback {
    @Override
    public final void onSuccess(JSONObject data) {
        JSONArray updates = data.optJSONArray("updates");
        // A missing or empty list keeps the previously saved value. Only the first entry's id is
        // stored.
        if (updates == null || updates.length() <= 0) return;
        UiHelper.setPref("last_update", String.valueOf(updates.optJSONObject(0).optInt("id")));
    }
}
