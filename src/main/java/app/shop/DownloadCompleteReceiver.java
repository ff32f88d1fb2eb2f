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
        long finished = intent.getLongExtra("extra_download_id", -1L);
        MainActivity activity = this.activity;
        if (finished == activity.updateDownloadId) {
            try {
                activity.unregisterReceiver(this);
            } catch (Exception e) {
            }

            long download = this.activity.updateDownloadId;
            DownloadManager manager = this.downloadManager;
            Uri packageUri = manager.getUriForDownloadedFile(download);
            if (packageUri == null) {
                this.activity.showToast("The download did not finish. Please try again.");
            } else {
                Intent install = new Intent("android.intent.action.VIEW");
                install.setDataAndType(packageUri, "application/vnd.android.package-archive");
                install.addFlags(268435457);

                try {
                    this.activity.startActivity(install);
                } catch (Exception e) {
                    this.activity.showToast("Open your Downloads to install the update.");
                }

            }
        }
    }
}
