/*
 * Receives results from the activity-result launchers on MainActivity, with an integer code
 * deciding how the untyped result is read. Code 0 treats it as an ActivityResult from speech
 * recognition and forwards the first phrase to the ChatSheet held in speechResultTarget. Code 1
 * treats it as the notification permission Boolean, then subscribes or reverts the pending account
 * switch. Any other code treats it as a picked image Uri and starts an order upload. Codes 1 and
 * above clear the pending field they read, so a later result cannot reach a stale page.
 */
package app.shop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.widget.CompoundButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.tasks.TaggedRunnable;

import com.thehouseofyasuka.app.MainActivity;
import com.thehouseofyasuka.app.Updates;

import java.util.ArrayList;

public final class ActivityResultHandler implements ActivityResultCallback {
    public final MainActivity activity;

    public ActivityResultHandler(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch (this.action) {
            case 0:
                ActivityResult activityResult = (ActivityResult) result;
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = activityResult.getData();
                    if (intent != null && activity.speechResultTarget != null) {
                        ArrayList<String> spoken = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        // Only the first candidate is used, which the recognizer ranks as the most
                        // likely; a missing or empty list sends nothing to the chat.
                        if (spoken != null && !spoken.isEmpty()) {
                            ((ChatSheet) activity.speechResultTarget.target).handleUserInput(spoken.get(0));
                        }
                    }
                }

                return;
            case 1:
                Boolean granted = (Boolean) result;
                if (granted) {
                    Updates.setSubscribed(activity, true);
                } else {
                    activity.showToast("Allow notifications in your phone settings to get updates.");
                }

                // The switch is only fixed up when the request came from the account page; the
                // subscription or the toast above happens either way.
                if (activity.pendingNotificationToggle != null) {
                    PendingView pending = activity.pendingNotificationToggle;
                    AccountPage account = pending.owner;
                    if (!granted) {
                        CompoundButton button = (CompoundButton) pending.view;
                        // Unchecked without its listener, which would unsubscribe again and show a
                        // second toast over the one above.
                        button.setOnCheckedChangeListener(null);
                        button.setChecked(false);
                        button.setOnCheckedChangeListener(new ToggleListener(0, account));
                    } else {
                        account.host.showToast("Subscribed. We'll tell you about new pieces and offers.");
                    }
                }

                // Cleared on every path so a later permission result cannot touch a switch from an
                // old page.
                activity.pendingNotificationToggle = null;
                return;
            default:
                Uri pickedImage = (Uri) result;
                if (activity.imagePickTarget != null && pickedImage != null) {
                    OrderDetailPage page = (OrderDetailPage) activity.imagePickTarget.target;
                    // The flag is set and the order rebound before the thread starts, so the page
                    // can show its busy state, and MainNavClickListener ignores further picks
                    // until the flag is cleared.
                    page.uploading = true;
                    page.bindOrder();
                    (new Thread(new TaggedRunnable(page, 8, pickedImage))).start();
                }

                activity.imagePickTarget = null;
        }

    }

    public final int action;
}
