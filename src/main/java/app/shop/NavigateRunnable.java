/*
 * Deferred navigation for the chat sheet. Mode 0 passes route to the activity's deep-link handler,
 * and any other mode pushes a ProductPage built from route.
 */
package app.shop;

public final class NavigateRunnable implements Runnable {
    public final int mode;
    public final ChatSheet owner;
    public final String route;

    public NavigateRunnable(ChatSheet owner, String route, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.route = route;
    }

    @Override
    public final void run() {
        switch (mode) {
            default: {
                owner.activity.pushScreen(new ProductPage(route));
                return;
            }
            case 0:
                owner.activity.handleDeepLink(route);
                return;
        }
    }
}
