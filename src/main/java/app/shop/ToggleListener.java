/*
 * Reacts to the notifications switch. Turning it on subscribes at once, unless on API 33 and later
 * the notification permission is still missing. In that case it parks a PendingView on the
 * activity and launches the permission request instead. Turning the switch off unsubscribes, and
 * any mode other than 0 does nothing.
 */
package app.shop;

import android.os.Build;
import android.widget.CompoundButton;

import com.thehouseofyasuka.app.MainActivity;
import com.thehouseofyasuka.app.Updates;

public final class ToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {
        public final int mode; // 0 = notification switch
        public final Object owner;

        public ToggleListener(int mode, Object owner) {
            this.mode = mode;
            this.owner = owner;
        }

        @Override 
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mode == 0) { // Notifications Settings Switch
                // In mode 0 the owner must be an AccountPage.
                AccountPage page = (AccountPage) owner;
                if (isChecked) {
                    MainActivity act = page.host;
                    // Kept on the activity until the permission result arrives
                    PendingView grantCallback = new PendingView(page, buttonView, 2);
                    
                    // POST_NOTIFICATIONS is a runtime permission only from TIRAMISU on, so older
                    // devices go straight to subscribing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && act.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                        act.pendingNotificationToggle = grantCallback;
                        act.permissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
                    } else {
                        Updates.setSubscribed(act, true);
                        page.host.showToast("Subscribed. We'll tell you about new pieces and offers.");
                    }
                } else {
                    // Unsubscribing needs no permission and shows its own toast.
                    Updates.setSubscribed(page.activity, false);
                    page.host.showToast("Notifications are off.");
                }
            }
        }
    }
