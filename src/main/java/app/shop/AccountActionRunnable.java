/*
 * Runs one account-page action, picked by an integer code fixed at construction, so one Runnable
 * class can back many buttons of an AccountPage. Codes 0 and 8 set the page's registerMode flag
 * and re-render it. Code 1 clears the stored session keys from shared preferences. Codes 2 to 7
 * and 9 to 11 open host screens or the chat sheet. Code 12 builds a change-password bottom sheet
 * whose button hands the two fields, the hint and the sheet to a PasswordChangeListener. Any other
 * code just re-renders the page.
 */
package app.shop;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class AccountActionRunnable implements Runnable {
    public final AccountPage owner;

    public AccountActionRunnable(AccountPage owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        AccountPage page = this.owner;
        switch (this.action) {
            case 0:
                // renderContent reads registerMode, so the flag must be set before the redraw;
                // code 8 is the mirror case that sets it to true.
                page.registerMode = false;
                page.renderContent();
                break;
            case 1:
                // Removing token, user and cache_me in one apply() drops the stored session, so
                // the renderContent call below no longer finds them.
                UiHelper.prefs.edit().remove("token").remove("user").remove("cache_me").apply();
                UiHelper.prefs.edit().remove("cache_me").apply();
                page.host.showToast("Signed out.");
                page.renderContent();
                break;
            case 2:
                // Tab 1 makes ActivityScreen load the updates feed, because every tab other than 0
                // does.
                page.host.pushScreen(new ActivityScreen(1));
                break;
            case 3:
                ChatSheet.show(page.host, null);
                break;
            case 4:
                page.host.openScreen("size-guide");
                break;
            case 5:
                page.host.openScreen("delivery-returns");
                break;
            case 6:
                page.host.openScreen("faq");
                break;
            case 7:
                page.host.openScreen("about");
                break;
            case 8:
                page.registerMode = true;
                page.renderContent();
                break;
            case 9:
                page.host.openScreen("contact");
                break;
            case 10:
                page.host.openScreen("privacy");
                break;
            case 11:
                page.host.openScreen("terms");
                break;
            case 12:
                // The sheet is created before its content so PasswordChangeListener can receive it
                // together with both password fields and the hint view.
                BottomSheetDialog sheet = new BottomSheetDialog(page.activity);
                LinearLayout panel = UiHelper.verticalColumn(page.activity);
                int radius = UiHelper.dp(page.activity, 24.0F);
                panel.setBackground(UiHelper.roundedRect(-264206, radius));
                panel.setPadding(UiHelper.dp(page.activity, 22.0F), UiHelper.dp(page.activity, 24.0F), UiHelper.dp(page.activity, 22.0F), UiHelper.dp(page.activity, 28.0F));
                View heading = UiHelper.titleText(page.activity, "Change password", 26.0F);
                panel.addView(heading, UiHelper.makeLayoutParams(page.activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0F, 0.0F, 0.0F, 14.0F));
                EditText currentPassword = UiHelper.inputField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, page.activity, "Current password");
                EditText newPassword = UiHelper.inputField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, page.activity, "New password (8+ characters)");
                panel.addView(currentPassword, UiHelper.makeLayoutParams(page.activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0F, 0.0F, 0.0F, 12.0F));
                panel.addView(newPassword, UiHelper.makeLayoutParams(page.activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0F, 0.0F, 0.0F, 12.0F));
                // The hint starts empty and GONE, so it takes no space in the panel; only
                // PasswordChangeListener is given a reference that could fill and show it.
                TextView hint = UiHelper.bodyText(page.activity, "", 13.5F, -5029586);
                hint.setVisibility(View.GONE);
                panel.addView(hint, UiHelper.makeLayoutParams(page.activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0F, 0.0F, 0.0F, 10.0F));
                View button = UiHelper.styledButton(page.activity, "Update password", 0, new PasswordChangeListener(page, newPassword, hint, currentPassword, sheet));
                panel.addView(button);
                sheet.setContentView(panel);
                if (sheet.getWindow() != null) {
                    // Clear the sheet container's default background so the rounded panel shows.
                    sheet.getWindow().findViewById(2131296382).setBackgroundColor(0);
                }

                sheet.show();
                break;
            default:
                page.renderContent();
        }

    }

    /**
     * Selects the branch taken in run(); it never changes after construction.
     */
    public final int action;
}
