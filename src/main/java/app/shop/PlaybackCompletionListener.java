/*
 * When playback finishes, shows the media controller with a timeout of 0, which keeps it on screen
 * until it is hidden.
 */
package app.shop;

import android.media.MediaPlayer;
import android.widget.MediaController;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MediaController controller;

    public PlaybackCompletionListener(MediaController controller) {
        this.controller = controller;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        controller.show(0);
    }
}
