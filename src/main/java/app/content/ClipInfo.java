package app.content;

import android.content.ClipData;
import android.view.ContentInfo;

/**
 * Read access to a ContentInfo.
 */
public interface ClipInfo {
    ClipData getClip();

    int getFlags();

    int getSource();

    ContentInfo getContentInfo();
}
