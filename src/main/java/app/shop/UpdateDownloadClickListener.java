package app.shop;

import android.app.DownloadManager;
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
        String link = this.url;
        String version = this.version;
        MainActivity activity = this.activity;
        this.dialog.dismiss();

        try {
            DownloadManager manager = (DownloadManager) activity.getSystemService("download");
            File target = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "maison-vela-update.apk");
            if (target.exists()) {
                target.delete();
            }

            DownloadManager.Request download = new DownloadManager.Request(Uri.parse(link));
            download.setTitle("Maison Vela " + version);
            download.setMimeType("application/vnd.android.package-archive");
            download.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "maison-vela-update.apk");
            download.setNotificationVisibility(0);
            activity.updateDownloadId = manager.enqueue(download);
            activity.showToast("Downloading the update…");
            DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(activity, manager);
            IntentFilter filter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
            if (Build.VERSION.SDK_INT >= 33) {
                ApiCompat.registerReceiver(activity, receiver, filter);
            } else {
                activity.registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
            activity.showToast("Could not start the download. Please try again.");
        }

    }
}
