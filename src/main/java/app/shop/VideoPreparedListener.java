package app.shop;

import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.VideoView;

import app.refresh.DelayedRefresh;

/**
 * Once the {@link VideoView} is prepared, fades the poster {@link ImageView}
 * out over 250 ms and starts playback.
 */
public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final ImageView poster;
    public final VideoView video;

    public VideoPreparedListener(ImageView poster, VideoView video) {
        this.poster = poster;
        this.video = video;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // Playback starts at once rather than after the 250 ms fade, so video and poster cross
        // over.
        poster.animate().alpha(0f).setDuration(250).withEndAction(new DelayedRefresh(6, poster)).start();
        video.start();
    }
}
