/*
 * Handles the confirm tap of a password-change bottom sheet. It checks the new password's length,
 * then posts both passwords to me/password with a MeLoadCallback that holds the page, the dialog
 * and the message view.
 */
package app.shop;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.callback.MeLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.json.JSONObject;

public final class PasswordChangeListener implements android.view.View.OnClickListener {
      public final AccountPage owner;
      public final EditText currentPassword;
      public final EditText newPassword;
      public final TextView messageView;
      public final BottomSheetDialog dialog;

        /**
         * Parameter order differs from field order: the new password comes second and the current
         * password fourth.
         */
        public PasswordChangeListener(AccountPage owner, EditText newPassword, TextView messageView, EditText currentPassword, BottomSheetDialog dialog) {
            this.owner = owner;
            this.currentPassword = currentPassword;
            this.newPassword = newPassword;
            this.messageView = messageView;
            this.dialog = dialog;
        }

        @Override public final void onClick(View unused) {
            // Only the new password is checked; under 8 characters shows the message and sends
            // nothing.
            if (newPassword.getText().length() < 8) { messageView.setText("Please use at least 8 characters."); messageView.setVisibility(View.VISIBLE); return; }
            JSONObject body = new JSONObject();
            try { body.put("current_password", currentPassword.getText().toString()).put("password", newPassword.getText().toString()); } catch (Exception ignored) {}
            ApiClient.post("me/password", body, new MeLoadCallback(owner, dialog, messageView, 2));
        }
}
