/*
 * Opens the avatar picker for an image on an AccountPage. Code 0 passes true and a PendingView of
 * kind 1; any other code passes false and kind 0. The PendingView bundles the page and the image
 * view for the picker.
 */
package app.shop;

import android.view.View;
import android.widget.ImageView;

public final class ImageToggleClickListener implements View.OnClickListener {
    public final ImageView image;
    public final AccountPage owner;

    public ImageToggleClickListener(AccountPage page, ImageView widget, int action) {
        this.action = action;
        this.owner = page;
        this.image = widget;
    }

    @Override
    public final void onClick(View v) {
        AccountPage page = this.owner;
        switch (this.action) {
            case 0:
                UiHelper.showAvatarPicker(page.host, true, UiHelper.currentAvatar(), new PendingView(page, this.image, 1));
                break;
            default:
                UiHelper.showAvatarPicker(page.host, false, UiHelper.currentAvatar(), new PendingView(page, this.image, 0));
        }

    }

    public final int action;
}
