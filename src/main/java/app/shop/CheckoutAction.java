package app.shop;

// Runnable actions of the checkout page, chosen by mode.
public final class CheckoutAction implements Runnable {
    public final int mode;
    public final CheckoutPage page;

    public CheckoutAction(CheckoutPage page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    @Override
    public final void run() {
        // Modes 0 to 2 are the empty-bag link and the two payment cards; any other value,
        // including the 3 passed by CheckoutCallback, retries the quote.
        switch (mode) {
            case 0: // "Explore the collection" on the empty bag
                page.host.handleBack();
                page.host.showTab("shop");
                break;

            case 1: // COD option
                page.paymentMethod = "cod";
                page.renderPayment();
                // The summary is redrawn because the amount due now depends on the payment method.
                page.renderSummary();
                break;

            case 2: // QR option
                page.paymentMethod = "qr";
                page.renderPayment();
                page.renderSummary();
                break;

            default: // retry after a failed quote
                page.loadQuote();
                break;
        }
    }
}
