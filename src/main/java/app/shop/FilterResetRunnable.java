/*
 * Applies one fixed change to a ShopScreen's filter fields, picked by kind: 0 clears category and
 * collection, 1 clears category and selects the sale collection, 2 clears size, and any other kind
 * reloads products instead.
 */
package app.shop;

public final class FilterResetRunnable implements Runnable {
    public final int kind;

    public final ShopScreen shop;

    public FilterResetRunnable(ShopScreen shop, int kind) {
        this.kind = kind;
        this.shop = shop;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                shop.category = null;
                shop.collection = null;
                return;
            case 1:
                shop.category = null;
                shop.collection = "sale";
                return;
            case 2:
                shop.size = null;
                return;
            default:
                shop.loadProducts();
                return;
        }
    }
}
