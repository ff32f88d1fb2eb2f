/*
 * Handles the sign-in or register reply. Success writes the token and the user JSON to the
 * preferences in one edit, restores the submit button and renders the account page again; an error
 * restores the button and shows the message.
 */
package app.auth;

import android.widget.TextView;

import app.shop.AccountPage;
import app.shop.JsonCallback;
import app.shop.UiHelper;

import org.json.JSONObject;

/**
 * Reply of POST auth/login and auth/register: keeps the token and user the way every other
 * class reads them, then shows the signed-in page.
 */
public final class AuthResultCallback implements JsonCallback {
    public final AccountPage page;
    public final TextView submitButton;

    public AuthResultCallback(AccountPage page, TextView submitButton) {
        this.page = page;
        this.submitButton = submitButton;
    }

    @Override
    public final void onSuccess(JSONObject reply) {
        JSONObject user = reply.optJSONObject("user");
        // A reply without a user object saves "{}", so the stored user still parses as JSON.
        UiHelper.prefs.edit().putString("token", reply.optString("token"))
                .putString("user", user == null ? "{}" : user.toString()).apply();
        restoreButton();
        page.renderContent();
    }

    @Override
    public final void onError(String message, int statusCode) {
        restoreButton();
        page.showMessage(message);
    }

    public final void restoreButton() {
        page.authInFlight = false;
        submitButton.setAlpha(1f);
        submitButton.setText(page.registerMode ? "CREATE ACCOUNT" : "SIGN IN");
    }
}
