package app.shop;

import android.view.View;

public final class PendingView {
    public final View view;
    public final AccountPage owner;

    public PendingView(AccountPage page, View widget, int index) {
        this.kind = index;
        this.owner = page;
        this.view = widget;
    }

    public final int kind;
}
