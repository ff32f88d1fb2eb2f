package com.thehouseofyasuka.app;

import static com.thehouseofyasuka.app.AppHarness.click;
import static com.thehouseofyasuka.app.AppHarness.find;
import static com.thehouseofyasuka.app.AppHarness.settle;
import static com.thehouseofyasuka.app.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import app.shop.ApiClient;
import app.shop.DownloadCompleteReceiver;
import app.shop.MainActivityRunnable;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * In PAUSED mode, main-looper tasks wait until the test drains them, so each step goes through
 * waitFor or settle before asserting on the UI.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UpdateCheckTest {
    @Rule
    public final TestRule finishAppWork = AppHarness.FINISH_APP_WORK;

    /**
     * Compares dialogs by identity, so a null before accepts the first sheet that shows. Returns
     * the decor view so find and click search the sheet's own text.
     */
    private static View awaitSheet(Dialog before) {
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    // Runs the check again, as the next start does, and returns the new sheet.
    private static View checkAgain(MainActivity a) {
        // Captured before the check so awaitSheet skips the dismissed sheet and waits for the new
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        new MainActivityRunnable(a, 4).run();
        return awaitSheet(before);
    }

    /**
     * Looks only at receivers registered on the Application that listen for
     * ACTION_DOWNLOAD_COMPLETE. The list size is 1 while a download is pending and 0 once the
     * receiver is unregistered.
     */
    private static List<DownloadCompleteReceiver> receivers(MainActivity a) {
        return shadowOf(a.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof DownloadCompleteReceiver
                        && w.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
                .map(w -> (DownloadCompleteReceiver) w.broadcastReceiver).collect(Collectors.toList());
    }

    private static void completed(MainActivity a, long id) {
        // settle() runs the receiver before the caller asserts on its effects.
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        settle();
    }

    @Test
    public void newerVersionDownloadsAndStartsTheInstaller() throws Exception {
        AppHarness.server().setAppVersion(33, "3.3");
        MainActivity a = AppHarness.start();
        // The download banner and the failure message appear outside the sheet, so they are
        // searched from this view.
        View root = (View) a.startupCover.getParent();
        View sheet = awaitSheet(null);
        assertNotNull(find(sheet, "UPDATE READY"));
        assertNotNull(find(sheet, "3.3"));
        assertNotNull(find(sheet, "Faster checkout, a size finder in the chat"));
        click(sheet, "LATER");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowDownloadManager downloads = shadowOf(a.getSystemService(DownloadManager.class));
        // LATER must not enqueue anything.
        assertEquals(0, downloads.getRequestCount());

        // "Update now": an old copy goes, the file is enqueued into the app's Downloads folder.
        File apk = new File(a.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "maison-vela-update.apk");
        // A one-byte file at the destination stands for an old copy; UPDATE NOW must delete it
        // before enqueuing.
        Files.write(apk.toPath(), new byte[] {1});
        click(checkAgain(a), "UPDATE NOW");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(apk.exists());
        // updateDownloadId is the id the activity got back from enqueue.
        DownloadManager.Request request = downloads.getRequest(a.updateDownloadId);
        assertEquals(Uri.parse("https://maisonvela.example/downloads/shop-app-3.3.apk"), shadowOf(request).getUri());
        assertEquals(Uri.fromFile(apk), shadowOf(request).getDestination());
        assertNotNull(find(root, "Downloading the update"));
        assertEquals(1, receivers(a).size());

        // Another download's completion is not ours; ours, unfinished, toasts and unregisters.
        completed(a, a.updateDownloadId + 1);
        assertEquals(1, receivers(a).size());
        // The shadow request's status was never set to successful, so this completion counts as
        // unfinished: the receiver unregisters, the retry message shows and no activity starts.
        completed(a, a.updateDownloadId);
        assertTrue(receivers(a).isEmpty());
        assertNotNull(find(root, "The download did not finish. Please try again."));
        assertNull(shadowOf(a).getNextStartedActivity());

        // Tried again: this download completes and the package installer opens on it.
        click(checkAgain(a), "UPDATE NOW");
        // Read after the click so it names the request from this second attempt.
        long id = a.updateDownloadId;
        // Marking the request successful is what lets the next broadcast count as finished.
        shadowOf(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        completed(a, id);
        assertTrue(receivers(a).isEmpty());
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        Uri file = a.getSystemService(DownloadManager.class).getUriForDownloadedFile(id);
        assertNotNull(file);
        assertEquals(file, install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION;
        // Masking checks only that both flags are set; other flags may be present too.
        assertEquals(flags, install.getFlags() & flags);
    }

    @Test
    public void versionCode32ShowsNoSheet() {
        AppHarness.server().setAppVersion(32);
        MainActivity a = AppHarness.start();
        ThreadPoolExecutor requests = (ThreadPoolExecutor) ApiClient.EXECUTOR;
        // Waits until no API request is running or queued, so a missing sheet cannot be a version
        // fetch still in flight; settle then drains the main looper.
        waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        // The check must leave the activity running.
        assertFalse(a.isFinishing());
    }
}
