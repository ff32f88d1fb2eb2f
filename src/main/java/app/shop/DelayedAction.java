/*
 * Runs deferred steps for the chat sheet, with mode choosing the step. Modes 6 and 0 hand a second
 * DelayedAction to owner.openCheckout as its follow-up: mode 2 for the account link, mode 3 for
 * the bag link. Modes 1 and 5 both push a new CheckoutPage, and unlisted modes call startCheckout.
 */
package app.shop;

import androidx.core.widget.NestedScrollView;

public final class DelayedAction implements Runnable {
    public final int mode;
    public final ChatSheet owner;

    public DelayedAction(ChatSheet owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 1:
                owner.activity.pushScreen(new CheckoutPage());
                return;
            case 2:
                owner.activity.handleDeepLink("screen:account");
                return;
            case 3:
                owner.activity.handleDeepLink("screen:bag");
                return;
            case 4: {
                // Scrolls to x 0 and to y equal to the message list's height. For example, height
                // 1200 with scrollY 300 gives dy 900, and the scroll view clamps any overshoot to
                // its scroll range.
                int totalHeight = owner.messageList.getHeight();
                NestedScrollView sv = owner.scrollView;
                int dx = 0 - sv.getScrollX();
                int dy = totalHeight - sv.getScrollY();
                sv.smoothScrollBy(dx, dy);
                return;
            }
            case 5: {
                owner.activity.pushScreen(new CheckoutPage());
                return;
            }
            case 6: {
                owner.openCheckout(new DelayedAction(owner, 2));
                return;
            }
            case 0: {
                owner.openCheckout(new DelayedAction(owner, 3));
                return;
            }
            default:
                owner.startCheckout();
                return;
        }
    }
}
