package app.content;

import android.content.ClipData;
import android.view.ContentInfo;

/**
 * Read access to a ContentInfo.
 */
public interface ClipInfo {
    ClipData getClip2();

    int getFlags2();

    int getSource2();

    ContentInfo getContentInfo();
}
