/*
 * Click handler for the buttons on OrderDetailPage. Code 0 starts an image pick, 1 calls the store
 * through the host, and any other code switches the host to the shop tab.
 */
package app.shop;

import android.view.View;

import app.common.TargetHolder;

public final class MainNavClickListener implements View.OnClickListener {
    public final OrderDetailPage owner;

    public MainNavClickListener(OrderDetailPage owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        OrderDetailPage page = this.owner;
        switch (this.action) {
            case 0:
                // While uploading, picks are ignored. The page is stored in imagePickTarget before
                // launch because ActivityResultHandler reads it there to deliver the chosen Uri,
                // and then clears it.
                if (!page.uploading) {
                    page.host.imagePickTarget = new TargetHolder(page);
                    page.host.imageLauncher.launch("image/*");
                }
                break;
            case 1:
                page.host.callStore();
                break;
            default:
                page.host.showTab("shop");
        }

    }

    public final int action;
}
