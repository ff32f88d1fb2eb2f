/*
 * Static wrappers that create a ContentInfo.Builder from a clip and its source, then set its
 * extras, link Uri and flags; each setter changes the builder passed in and returns nothing.
 */
package app.compat;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

/**
 * Calls on the platform ContentInfo.Builder (API 31).
 */
public final class ContentCompat {
    /**
     * Never instantiated: every member is static.
     */
    private ContentCompat() {
    }

    public static ContentInfo.Builder fromClip(ClipData clip, int source) {
        return new ContentInfo.Builder(clip, source);
    }

    public static void setExtras(ContentInfo.Builder builder, Bundle extras) {
        builder.setExtras(extras);
    }

    public static void setLinkUri(ContentInfo.Builder builder, Uri linkUri) {
        builder.setLinkUri(linkUri);
    }

    public static void setFlags(ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }
}
