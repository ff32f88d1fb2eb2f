/*
 * Starts the app update download when the update sheet's button is pressed. It dismisses the sheet
 * and enqueues a DownloadManager request into the app's external Downloads folder under a fixed
 * file name. It then stores the returned id on the activity and registers a
 * DownloadCompleteReceiver, which matches that id when the broadcast arrives and launches the
 * installer. Any exception along the way ends in a retry toast.
 */
package app.shop;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import app.compat.ApiCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.thehouseofyasuka.app.MainActivity;

import java.io.File;

public final class UpdateDownloadClickListener implements View.OnClickListener {
    public final BottomSheetDialog dialog;
    public final MainActivity activity;
    public final String url;
    public final String version;

    public UpdateDownloadClickListener(MainActivity activity, BottomSheetDialog dialog, String url, String version) {
        this.activity = activity;
        this.dialog = dialog;
        this.url = url;
        this.version = version;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();

        try {
            DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            File target = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "maison-vela-update.apk");
            // An earlier copy is removed first so the new download can take the same fixed name.
            if (target.exists()) {
                target.delete();
            }

            DownloadManager.Request download = new DownloadManager.Request(Uri.parse(url));
            download.setTitle("Maison Vela " + version);
            download.setMimeType("application/vnd.android.package-archive");
            download.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "maison-vela-update.apk");
            download.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            // The receiver compares every completion with activity.updateDownloadId, so the id
            // must be stored before the receiver exists.
            activity.updateDownloadId = manager.enqueue(download);
            activity.showToast("Downloading the update…");
            DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(activity, manager);
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // From API 33, registration goes through ApiCompat; older releases use the plain call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ApiCompat.registerReceiver(activity, receiver, filter);
            } else {
                activity.registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
            activity.showToast("Could not start the download. Please try again.");
        }

    }
}
