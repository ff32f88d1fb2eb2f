/*
 * Waits for the system download-complete broadcast for the app update that
 * UpdateDownloadClickListener enqueued, then hands the file to the package installer. It ignores
 * completions of other downloads by comparing their id with activity.updateDownloadId. It
 * unregisters itself on the first match, so it reacts only once.
 */
package app.shop;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.thehouseofyasuka.app.MainActivity;

public final class DownloadCompleteReceiver extends BroadcastReceiver {
    public final DownloadManager downloadManager;
    public final MainActivity activity;

    public DownloadCompleteReceiver(MainActivity activity, DownloadManager downloadManager) {
        super();

        this.activity = activity;
        this.downloadManager = downloadManager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // -1 is the fallback when the broadcast carries no id.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        if (downloadId == activity.updateDownloadId) {
            try {
                // unregisterReceiver throws if the receiver is already unregistered; the exception
                // is ignored so the install still goes ahead.
                activity.unregisterReceiver(this);
            } catch (Exception e) {
            }

            Uri packageUri = this.downloadManager.getUriForDownloadedFile(this.activity.updateDownloadId);
            // getUriForDownloadedFile returns null when the download did not complete
            // successfully, which is why a null is reported as an unfinished download.
            if (packageUri == null) {
                this.activity.showToast("The download did not finish. Please try again.");
            } else {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(packageUri, "application/vnd.android.package-archive");
                // NEW_TASK lets the installer start in its own task, and the read grant lets it
                // open the content URI that DownloadManager handed out.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    this.activity.startActivity(install);
                } catch (Exception e) {
                    this.activity.showToast("Open your Downloads to install the update.");
                }

            }
        }
    }
}
