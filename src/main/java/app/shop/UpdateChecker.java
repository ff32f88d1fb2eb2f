/*
 * Reads the server's info response and, when it advertises a versionCode above 32, offers the
 * update in a bottom sheet. The sheet shows the version name and the notes, with two buttons. The
 * update button passes the download link and version to UpdateDownloadClickListener. The later
 * button dismisses the sheet.
 */
package app.shop;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.actions.DismissClickListener;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.thehouseofyasuka.app.MainActivity;

import org.json.JSONObject;

public final class UpdateChecker implements JsonCallback {
    public final MainActivity activity;

    public UpdateChecker(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(JSONObject data) {
        JSONObject update = data.optJSONObject("app");
        if (update != null) {
            // optInt gives 0 for a missing versionCode, so such a response never shows the sheet.
            if (update.optInt("versionCode", 0) > 32) {
                // A finishing activity is skipped, since showing a dialog on a window that is
                // going away can fail.
                if (!activity.isFinishing()) {
                    String version = update.optString("versionName");
                    // The notes fall back to a default line when missing; the version name has no
                    // fallback.
                    String notes = update.optString("notes", "A better Maison Vela app is ready.");
                    String link = "https://maisonvela.example/" + update.optString("file");
                    // The dialog is created before the buttons so both listeners can hold it;
                    // UpdateDownloadClickListener dismisses it as soon as it is clicked.
                    BottomSheetDialog dialog = new BottomSheetDialog(activity);
                    LinearLayout box = UiHelper.verticalColumn(activity);
                    box.setPadding(UiHelper.dp(activity, 24.0F), UiHelper.dp(activity, 26.0F), UiHelper.dp(activity, 24.0F), UiHelper.dp(activity, 26.0F));
                    box.setBackground(UiHelper.roundedRect(-264206, UiHelper.dp(activity, 24.0F)));
                    View kicker = UiHelper.eyebrowLabel(activity, "Update ready");
                    box.addView(kicker);
                    View title = UiHelper.titleText(activity, "Maison Vela " + version, 28.0F);
                    box.addView(title, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0F, 6.0F, 0.0F, 8.0F));
                    TextView detail = UiHelper.bodyText(activity, notes, 15.0F, -8754590);
                    box.addView(detail, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0F, 0.0F, 0.0F, 20.0F));
                    View updateButton = UiHelper.styledButton(activity, "Update now", 0, new UpdateDownloadClickListener(activity, dialog, link, version));
                    box.addView(updateButton, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0F, 0.0F, 0.0F, 10.0F));
                    box.addView(UiHelper.styledButton(activity, "Later", 1, new DismissClickListener(5, dialog)));
                    dialog.setContentView(box);
                    dialog.show();
                }
            }

        }
    }
}
