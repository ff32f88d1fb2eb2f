/*
 * Handles a tap on the account page in one of two ways chosen by mode: mode 0 opens an external
 * chat link with a prefilled help message, and any other mode posts an empty body to the logout
 * endpoint.
 */
package app.shop;

import android.net.Uri;
import android.view.View;

import org.json.JSONObject;

import app.flow.AppScreenHolder;

// Mode 0 opens a help chat about the account password; mode 1 signs the customer out.
public final class HelpLogoutClickListener implements View.OnClickListener {
    public final AccountPage owner;
    public final int mode;
    public HelpLogoutClickListener(AccountPage owner, int mode) { this.owner = owner; this.mode = mode; }

    @Override public void onClick(View v) {
        switch (mode) {
            case 0:
            // Uri.encode escapes the spaces and punctuation so the whole message survives as one
            // query parameter.
            owner.host.openUrl("https://wa.me/15550100000?text=" + Uri.encode("Namaste! I need help with my Sample Boutique account password."));
            break;
            default: {
            ApiClient.post("auth/logout", new JSONObject(), new AppScreenHolder(7, new AccountActionRunnable(owner, 1)));
            break;
            }
        }
    }
}
