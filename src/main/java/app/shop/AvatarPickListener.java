/*
 * Handles a tap on one avatar choice in a bottom sheet. A locked choice only shows a sign-up toast
 * and leaves the sheet open. Otherwise it closes the sheet, puts the chosen avatar image into the
 * holder's view, and saves the choice. The holder's kind picks where it is saved: a local
 * preference, or a post to the server through the account page.
 */
package app.shop;

import android.view.View;
import android.widget.ImageView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import app.flow.AppScreenHolder;

import com.thehouseofyasuka.app.MainActivity;

import org.json.JSONObject;

public final class AvatarPickListener implements View.OnClickListener {
    public final boolean locked;
    public final MainActivity activity;
    public final BottomSheetDialog dialog;
    public final PendingView holder;
    public final String avatarId;

    public AvatarPickListener(boolean locked, MainActivity activity, BottomSheetDialog dialog, PendingView holder, String avatarId) {
        this.locked = locked;
        this.activity = activity;
        this.dialog = dialog;
        this.holder = holder;
        this.avatarId = avatarId;
    }

    @Override
    public final void onClick(View view) {
        UiHelper.animatePress(view);
        // Returning before dismiss keeps the sheet on screen so another look can be picked.
        if (this.locked) { activity.showToast("Create a free account to unlock this look."); return; }
        this.dialog.dismiss();
        switch (holder.kind) {
            case 0: {
                // Kind 0 keeps the choice only in local preferences and makes no network call.
                UiHelper.setPref("avatar", avatarId);
                ((ImageView) holder.view).setImageResource(
                        UiHelper.avatarResId(holder.owner.activity, avatarId));
                break; }
            // Every other kind updates the image at once and then posts the new avatar id for the
            // account.
            default: AccountPage account = holder.owner;
                ((ImageView) holder.view).setImageResource(UiHelper.avatarResId(account.activity, avatarId));
                JSONObject body = new JSONObject();
                try { body.put("avatar", avatarId); } catch (Exception ignored) {}
                ApiClient.post("me/avatar", body, new AppScreenHolder(6, account));
        }
    }
}
