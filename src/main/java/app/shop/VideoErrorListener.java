package app.shop;

import android.media.MediaPlayer;
import android.widget.TextView;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final TextView errorView;
    public final JournalPage page;

    public VideoErrorListener(JournalPage page, TextView errorView) {
        this.page = page;
        this.errorView = errorView;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        JournalPage self = this.page;
        self.host.showToast("The film couldn't play right now. Please try again.");
        // Drops the page's reference to the failed player.
        self.player = null;
        this.errorView.setVisibility(0);
        return true;
    }
}
