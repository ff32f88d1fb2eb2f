package app.shop;

import android.text.Editable;
import android.text.TextWatcher;

/** TextWatcher that debounces search input before hitting the network. */
public final class SearchTextWatcher implements TextWatcher {
    public final ShopScreen shop;

    public SearchTextWatcher(ShopScreen shop) { this.shop = shop; }

    @Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public final void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public final void afterTextChanged(Editable s) {
        // The query is stored on every keystroke, so a chip tap before the delay already filters
        // by the latest text.
        shop.query = s.toString().trim();
        // Debounce so we don't fire a request on every keystroke.
        if (shop.searchRunnable != null) ApiClient.mainHandler.removeCallbacks(shop.searchRunnable);
        // Kind 3 reloads products; cancelling the previous runnable first means only the last edit
        // within 450 ms triggers a request.
        shop.searchRunnable = new FilterResetRunnable(shop, 3);
        ApiClient.mainHandler.postDelayed(shop.searchRunnable, 450);
    }
}
