package app.shop;

// Nudges the size row left and lets it settle back; the remaining mode reloads the product.
public final class ShakeRunnable implements Runnable {
    public final ProductPage owner;
    public final int mode; // 0 = settle back, 1 = nudge left, otherwise reload the product

    public ShakeRunnable(ProductPage owner, int mode) {
        this.owner = owner;
        this.mode  = mode;
    }

    @Override public final void run() {
        switch (mode) {
            case 0: // Settle back to the rest position
                // Returns to rest over 60 ms, mirroring the nudge.
                owner.sizeContainer.animate().translationX(0).setDuration(60).start();
                break;
                
            case 1: // Nudge the size options left, then settle back
                // The return is chained with withEndAction, so it starts only after the 8 dp nudge
                // ends. The whole shake takes 120 ms.
                owner.sizeContainer.animate()
                    .translationX(-UiHelper.dp(owner.activity, 8))
                    .setDuration(60)
                    .withEndAction(new ShakeRunnable(owner, 0))
                    .start();
                break;
            
            default: // Re-fetch product data
                // Reached by any mode other than 0 and 1.
                owner.loadProduct();
                break;
        }
    }
}
