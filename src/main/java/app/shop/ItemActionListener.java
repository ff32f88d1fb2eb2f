/*
 * Routes a tap by mode. Mode 0 removes the bag line at index. Any other mode stores index as the
 * checkout advance percent, then redraws payment before summary.
 */
package app.shop;

import android.view.View;

public final class ItemActionListener implements View.OnClickListener {
    public final Page owner;
    public final int index;
    public final int mode;

    public ItemActionListener(Page owner, int index, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0: ((BagPage) this.owner).updateQuantity(this.index, 0); break;
            default: CheckoutPage checkout = (CheckoutPage) this.owner;
                // Here index carries a percentage, not a list position.
                checkout.advancePercent = this.index;
                checkout.renderPayment();
                checkout.renderSummary();
        }
    }
}
