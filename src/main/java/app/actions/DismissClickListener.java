package app.actions;

import android.app.Dialog;
import android.view.View;

import app.shop.Page;

/**
 * Small click actions picked by kind: 3 opens the shop tab from a journal article, 5 and 6 dismiss
 * the dialog target, 7 goes back from the page target.
 */
public final class DismissClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public DismissClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 3:
                ((Page) target).host.showTab("shop");
                return;
            case 5:
            case 6:
                ((Dialog) target).dismiss();
                return;
            default:
                ((Page) target).host.handleBack();
        }
    }
}
