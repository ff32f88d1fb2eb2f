/*
 * Holds an AccountPage, one of its views and an integer kind, so that a later callback, such as
 * the notification permission result, can act on that view.
 */
package app.shop;

import android.view.View;

public final class PendingView {
    public final View view;
    public final AccountPage owner;

    public PendingView(AccountPage owner, View view, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.view = view;
    }

    public final int kind;
}
