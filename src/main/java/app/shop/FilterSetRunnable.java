/*
 * Sets one ShopScreen filter to the given value. Kind 0 picks a category and clears collection so
 * the two are never both set; any other kind sets the size.
 */
package app.shop;

public final class FilterSetRunnable implements Runnable {
    public final int kind;

    public final ShopScreen shop;

    public final String value;

    public FilterSetRunnable(ShopScreen shop, String value, int kind) {
        this.kind = kind;
        this.shop = shop;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                shop.category = value;
                shop.collection = null;
                return;
            default:
                shop.size = value;
                return;
        }
    }
}
