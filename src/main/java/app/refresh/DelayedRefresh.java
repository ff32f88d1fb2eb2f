/*
 * Runs one deferred UI job chosen by kind, casting target to the type that kind expects: hiding a
 * view, reloading the journal, home page or order, switching the bag to the shop tab, scrolling
 * checkout to its error, or opening the chat. A target whose type does not match its kind throws
 * ClassCastException.
 */
package app.refresh;

import android.view.View;

import app.products.ViewHandler;
import app.shop.ActivityScreen;
import app.shop.BagPage;
import app.shop.ChatSheet;
import app.shop.CheckoutCallback;
import app.shop.HomePageView;
import app.shop.JournalPage;
import app.shop.OrderDetailPage;
import app.shop.ShopScreen;

// A posted or retry action: the kind picks the job, the target is what it acts on.
public final class DelayedRefresh implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedRefresh(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 6:
                // The poster has faded out once the video is prepared.
                ((View) this.target).setVisibility(View.GONE);
                break;
            case 7:
                ((JournalPage) this.target).loadJournal();
                break;
            case 8:
                ((BagPage) this.target).host.showTab("shop");
                break;
            case 9: {
                CheckoutCallback callback = (CheckoutCallback) this.target;
                // Smoothly scrolls to the error view's top offset within its parent, bringing the
                // error into view.
                callback.page.scrollView.smoothScrollTo(0, callback.page.errorView.getTop());
                break;
            }
            case 10:
                ((HomePageView) this.target).reload();
                break;
            case 11:
                ((HomePageView) this.target).loadPage();
                break;
            case 13:
                ((OrderDetailPage) this.target).fetchOrder();
                break;
            case 14:
                // The target is a ViewHandler whose own target is the shop screen; the chat opens
                // on that screen's host, with null as its second argument.
                ChatSheet.show(((ShopScreen) ((ViewHandler) this.target).target).host, null);
                break;
            default:
                // 12 and 15: the journal and updates lists.
                ((ActivityScreen) this.target).reload();
        }
    }
}
