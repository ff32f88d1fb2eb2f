/*
 * Handles a media player error on a journal film. It tells the user, clears the page's player
 * reference, and shows the play button again so playback can be retried.
 */
package app.shop;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final TextView playButton;
    public final JournalPage page;

    public VideoErrorListener(JournalPage page, TextView playButton) {
        this.page = page;
        this.playButton = playButton;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        page.host.showToast("The film couldn't play right now. Please try again.");
        page.player = null;
        this.playButton.setVisibility(View.VISIBLE);
        // True marks the error as handled, so the player does not go on to call its completion
        // listener.
        return true;
    }
}
