package app.callback;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.shop.AccountActionRunnable;
import app.shop.AccountPage;
import app.shop.ChatSheet;
import app.shop.JsonCallback;
import app.shop.ScreenOpenRunnable;
import app.shop.UiHelper;

import org.json.JSONObject;

/**
 * Kind 1: GET me for the account page (first = the orders section, second = the cached copy
 * already drawn). Kind 2: POST me/password (first = the sheet, second = its message view).
 * Kind 3: GET orders/number/token for the chat (first = number, second = token).
 */
public final class MeLoadCallback implements JsonCallback {
    public final Object target;
    public final Object first;
    public final Object second;
    public final int kind;

    public MeLoadCallback(Object target, Object first, Object second, int kind) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(JSONObject reply) {
        switch (kind) {
            case 1: {
                AccountPage page = (AccountPage) target;
                page.refreshLayout.setRefreshing(false);
                // Read back by the next account render and by the chat's order lookup.
                UiHelper.saveCache("me", reply);
                // The cached copy on screen is kept when the reply is the same.
                if (second != null && second.toString().equals(reply.toString())) break;
                LinearLayout section = (LinearLayout) first;
                section.removeAllViews();
                page.renderOrders(section, reply);
                break;
            }
            case 2:
                ((Dialog) first).dismiss();
                ((AccountPage) target).host.showToast("Your password is updated.");
                break;
            default: {
                ChatSheet chat = (ChatSheet) target;
                JSONObject order = reply.optJSONObject("order");
                if (order == null) { onError("Something went wrong. Please try again.", 0); return; }
                chat.say("Order " + first + ": " + order.optString("status_label") + ". Payment: "
                        + order.optString("payment_status_label") + ". Total " + UiHelper.formatPrice(order.optInt("total")) + ".");
                chat.addActionRow("Open order " + first, new ScreenOpenRunnable(this, (String) first, (String) second, 0));
                break;
            }
        }
    }

    @Override
    public final void onError(String message, int statusCode) {
        switch (kind) {
            case 1: {
                AccountPage page = (AccountPage) target;
                page.refreshLayout.setRefreshing(false);
                // A cached copy stays on screen while signed in; otherwise what shows gives way to a retry, whose
                // kind past 12 takes AccountActionRunnable's default branch: render the page again.
                if (second != null && UiHelper.isLoggedIn()) break;
                LinearLayout section = (LinearLayout) first;
                section.removeAllViews();
                section.addView(page.buildErrorState(message, new AccountActionRunnable(page, 13)));
                break;
            }
            case 2: {
                TextView messageView = (TextView) second;
                messageView.setText(message);
                messageView.setVisibility(View.VISIBLE);
                break;
            }
            default:
                ((ChatSheet) target).say("I couldn't check order " + first + " just now. " + message);
                break;
        }
    }
}
