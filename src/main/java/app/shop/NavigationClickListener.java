/*
 * Handles the two buttons on the bag's summary: mode 0 pushes a new checkout screen, and any other
 * mode switches to the shop tab. The request's owner must be a BagPage.
 */
package app.shop;

import android.view.View;

import app.tasks.QuoteRequest;

public final class NavigationClickListener implements View.OnClickListener {
    public final QuoteRequest request;
    public final int mode;

    public NavigationClickListener(QuoteRequest request, int mode) {
        this.mode = mode;
        this.request = request;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0: ((BagPage) this.request.owner).host.pushScreen(new CheckoutPage()); break;
            default: ((BagPage) this.request.owner).host.showTab("shop");
        }
    }
}
