/*
 * Tap handler for links in the chat sheet. Mode 1 calls openCheckout with a follow-up that pushes
 * a ProductPage for target. Any mode other than 1 or 2 sends target to handleUserInput as if the
 * user had typed it.
 */
package app.shop;

import android.view.View;

public final class LinkClickListener implements View.OnClickListener {
    public final int mode;
    public final ChatSheet owner;
    public final String target;

    public LinkClickListener(ChatSheet owner, String target, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 1: {
                owner.openCheckout(new NavigateRunnable(owner, target, 1));
                return;
            }
            case 2: {
                // Targets that start with "whatsapp:" or equal "call" go straight to the deep-link
                // handler. Every other target goes through openCheckout with a mode 0
                // NavigateRunnable, which deep-links it.
                if (target.startsWith("whatsapp:") || target.equals("call")) {
                    owner.activity.handleDeepLink(target);
                    return;
                }
                owner.openCheckout(new NavigateRunnable(owner, target, 0));
                return;
            }
            default:
                owner.handleUserInput(target);
                return;
        }
    }
}
