package com.thehouseofyasuka.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.shop.ApiClient;
import app.shop.UiHelper;
import app.shop.UpdateListener;

import org.json.JSONArray;
import org.json.JSONObject;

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

    /** At each start while subscribed: what arrived since the last seen update is posted. */
    public static void check(Context context) {
        if ("1".equals(UiHelper.getPref("subscribed", "0"))) {
            ApiClient.get("updates?after=" + UiHelper.getPref("last_update", "0"), new UpdateListener(context));
        }
    }

    /** One notification per update, with its title and body; a tap opens the app. */
    public static void post(Context context, JSONArray updates) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("updates", "New arrivals and offers", NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        for (int i = 0; i < updates.length(); i++) {
            JSONObject item = updates.optJSONObject(i);
            manager.notify(item.optInt("id"), new NotificationCompat.Builder(context, "updates").setSmallIcon(R.drawable.ic_bell)
                    .setContentTitle(item.optString("title")).setContentText(item.optString("body"))
                    .setContentIntent(open).setAutoCancel(true).build());
        }
    }
}
