package com.thehouseofyasuka.app;

import android.content.Context;

import app.shop.ApiClient;
import app.shop.UiHelper;
import app.shop.UpdateListener;

/**
 * The "Be the first to know" subscription. Holds only static helpers; being abstract keeps it from
 * being instantiated.
 */
public abstract class Updates {

    public static void setSubscribed(Context context, boolean on) {
        // Stored as "1"/"0" under the pref_ prefix, which is how the account switch reads it back.
        UiHelper.setPref("subscribed", on ? "1" : "0");
        if (on) {
            // Asks for what arrived since the last seen update; UpdateListener keeps the newest id.
            ApiClient.get("updates?after=" + UiHelper.getPref("last_update", "0"), new UpdateListener());
        }
    }
}
