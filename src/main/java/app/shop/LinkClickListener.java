package app.shop;

import android.view.View;

/**
 * Mode 1 opens a product route, mode 2 follows a link, and any other mode sends the target as the
 * user's chat message.
 */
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
                ChatSheet c = owner;
                c.openCheckout(new NavigateRunnable(c, target, 1));
                return;
            }
            case 2: {
                ChatSheet c = owner;
                String l = target;
                // "whatsapp:" and "call" links go straight to the deep-link handler. Every other
                // link is passed through openCheckout first.
                if (l.startsWith("whatsapp:") || l.equals("call")) {
                    c.activity.handleDeepLink(l);
                    return;
                }
                c.openCheckout(new NavigateRunnable(c, l, 0));
                return;
            }
            default:
                owner.handleUserInput(target);
                return;
        }
    }
}
