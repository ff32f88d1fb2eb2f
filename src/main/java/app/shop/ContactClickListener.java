/*
 * Click handler for the home page's contact options. Its code selects an external messaging link,
 * a phone call through the host, an email compose intent or, for any other code, the chat sheet.
 */
package app.shop;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class ContactClickListener implements View.OnClickListener {
    public final HomePageView page;

    public ContactClickListener(HomePageView page, int action) {
        this.action = action;
        this.page = page;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                this.page.host.openWhatsApp("https://wa.me/9779800000000");
                break;
            case 1:
                this.page.host.callStore();
                break;
            case 2:
                // ACTION_SENDTO with a mailto URI only matches email apps; if none is installed,
                // startActivity throws and the toast gives the address instead.
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:hello@blueorchid.example"));
                    this.page.host.startActivity(intent);
                } catch (Exception e) {
                    this.page.host.showToast("Email us at hello@blueorchid.example.");
                }

                return;
            default:
                ChatSheet.show(this.page.host, null);
        }

    }

    public final int action;
}
