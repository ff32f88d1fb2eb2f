/*
 * Validates and submits the checkout form when mode is 0. It reads the fields and reduces the
 * phone numbers to digits. It stops at the first invalid field, focusing that field and showing a
 * message. Otherwise it marks the page as placing, saves the entered details for the next checkout
 * and posts the order to the "checkout" endpoint, whose reply goes to CheckoutCallback mode 1,
 * which clears placing again. Any other mode opens the delivery and returns screen.
 */
package app.shop;

import android.view.View;

import org.json.JSONObject;

// Mode 0 is the "Place order" button; the other mode is the terms text,
// which opens the delivery and returns page.
public final class CheckoutClickListener implements View.OnClickListener {
    public final int mode;
    public final CheckoutPage page;

    public CheckoutClickListener(CheckoutPage page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
            {
                // Guards against a second submission while an order request is in flight.
                if (page.placing) return;
                String name = page.nameField.getText().toString().trim();
                // Stripping non-digits turns "+977 98-1234-5678" into "9779812345678", which the
                // prefix check below shortens.
                String phone = page.phoneField.getText().toString().replaceAll("[^0-9]", "");
                String whatsapp = page.whatsappField.getText().toString().replaceAll("[^0-9]", "");
                String city = page.cityField.getText().toString().trim();
                String address = page.addressField.getText().toString().trim();
                // A 13-digit number with the 977 prefix loses it, e.g. 9779812345678 becomes
                // 9812345678. The pattern then needs 96, 97 or 98 followed by eight more digits,
                // ten in all.
                if (phone.startsWith("977") && phone.length() == 13) phone = phone.substring(3);

                if (name.length() < 2) { page.nameField.requestFocus(); page.showError("Please write your full name."); return; }
                if (!phone.matches("9[678]\\d{8}")) { page.phoneField.requestFocus(); page.showError("Please enter a valid 10-digit Nepali mobile number (98XXXXXXXX)."); return; }
                if (whatsapp.startsWith("977") && whatsapp.length() == 13) whatsapp = whatsapp.substring(3);
                // An empty WhatsApp number passes here and is replaced by the contact number in
                // the request body.
                if (!whatsapp.isEmpty() && !whatsapp.matches("9[678]\\d{8}")) { page.whatsappField.requestFocus(); page.showError("Please enter your WhatsApp number as 10 digits (98XXXXXXXX), or leave it empty."); return; }
                if (city.isEmpty()) { page.cityField.requestFocus(); page.showError("Please write your city or town."); return; }
                if (address.length() < 4) { page.addressField.requestFocus(); page.showError("Please write your full address so the courier can find you."); return; }

                // The banner from an earlier failed attempt is hidden once every check has passed.
                page.errorView.setVisibility(View.GONE);
                page.host.hideKeyboard();
                page.placing = true;
                page.placeOrderButton.setText("PLACING ORDER…");
                page.placeOrderButton.setAlpha(0.7f);

                JSONObject body = new JSONObject();
                try {
                    body.put("items", UiHelper.bagPayload())
                        .put("name", name)
                        .put("phone", phone)
                        .put("whatsapp", whatsapp.isEmpty() ? phone : whatsapp)
                        .put("zone", page.zone)
                        .put("city", city)
                        .put("address", address)
                        .put("note", page.noteField.getText().toString().trim())
                        .put("payment", page.paymentMethod);
                    // The advance percentage is only sent for cash on delivery.
                    if ("cod".equals(page.paymentMethod)) body.put("advance", page.advancePercent);
                    JSONObject details = new JSONObject()
                            .put("name", name).put("phone", phone).put("whatsapp", whatsapp)
                            .put("city", city).put("address", address).put("zone", page.zone);
                    // These saved details are what buildView prefills next time. WhatsApp is
                    // stored empty when it was left empty, so that field stays blank on the next
                    // visit.
                    UiHelper.prefs.edit().putString("details", details.toString()).apply();
                } catch (Exception ignored) {}

                ApiClient.post("checkout", body, new CheckoutCallback(page, 1));
                break;
            }

            default:
                page.host.openScreen("delivery-returns");
                break;
        }
    }
}
