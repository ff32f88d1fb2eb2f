/*
 * Sends taps on the home page to the host activity, chosen by mode. The actions are switching
 * tabs, calling the store, opening the chat sheet, opening the new-arrivals or sale collection,
 * and opening WhatsApp with a prefilled message. Modes 3 and 4 both open new arrivals, and modes 5
 * and 7 both open the sale. Every mode from 9 upward sends the shorter footer greeting.
 */
package app.shop;

import android.net.Uri;
import android.view.View;

// Navigation actions of the home page, chosen by mode.
public final class NavClickListener implements View.OnClickListener {
    public final int mode;
    public final HomePageView page;

    public NavClickListener(HomePageView page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                page.host.showTab("shop");
                return;

            case 1:
                page.host.callStore();
                return;

            case 2:
                // The chat sheet is opened with null as its second argument.
                ChatSheet.show(page.host, null);
                return;

            case 3:
                page.host.openCollection(null, "new-arrivals");
                return;

            case 4:
                page.host.openCollection(null, "new-arrivals");
                return;

            case 5:
                page.host.openCollection(null, "sale");
                return;

            case 6:
                page.host.showTab("journal");
                return;

            case 7:
                page.host.openCollection(null, "sale");
                return;

            case 8:
                // The message is URL-encoded so its spaces and punctuation survive as the text
                // query parameter.
                String waBody = "Namaste Sample Atelier! Please tell me when new pieces arrive.";
                page.host.openWhatsApp("https://wa.me/9770000000000?text=" + Uri.encode(waBody));
                return;

            default:
                String waFooter = "Namaste Sample Atelier!";
                page.host.openWhatsApp("https://wa.me/9770000000000?text=" + Uri.encode(waFooter));
                return;
        }
    }
}
