/*
 * Opens an order's detail screen in two steps, from a MeLoadCallback whose target must be a
 * ChatSheet. Mode 0 hands owner.openCheckout a copy of itself in mode 1, with the same order
 * number and token. Any non-zero mode pushes an OrderDetailPage for them.
 */
package app.shop;

import app.callback.MeLoadCallback;

public final class ScreenOpenRunnable implements Runnable {
    public final int mode;
    public final MeLoadCallback owner;
    public final String orderNumber;
    public final String token;

    public ScreenOpenRunnable(MeLoadCallback owner, String orderNumber, String token, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.orderNumber = orderNumber;
        this.token = token;
    }

    @Override
    public final void run() {
        switch (mode) {
            default:
                ((ChatSheet) owner.target).activity.pushScreen(new OrderDetailPage(orderNumber, token, null, false));
                return;
            case 0: {
                ((ChatSheet) owner.target).openCheckout(new ScreenOpenRunnable(owner, orderNumber, token, 1));
                return;
            }
        }
    }
}
