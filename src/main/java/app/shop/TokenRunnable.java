package app.shop;

import org.json.JSONObject;

// Opens the order detail page; mode 0 passes only number and token, other modes also pass the order data.
public final class TokenRunnable implements Runnable {
    public final AccountPage owner;
    public final JSONObject payload;
    public final int mode;
    public TokenRunnable(AccountPage owner, JSONObject payload, int mode) { this.mode = mode; this.owner = owner; this.payload = payload; }

    @Override public void run() {
        switch (mode) {
            case 0:
            // Mode 0 passes null instead of order data, leaving the detail page only the number
            // and token.
            owner.host.pushScreen(new OrderDetailPage(payload.optString("number"), payload.optString("token"), null, false));
            break;
            default:
            // Any other mode also hands over the whole payload object.
            owner.host.pushScreen(new OrderDetailPage(payload.optString("number"), payload.optString("token"), payload, false));
            break;
        }
    }
}
