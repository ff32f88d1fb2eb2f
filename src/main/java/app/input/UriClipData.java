package app.input;

import android.content.ClipDescription;
import android.net.Uri;

/**
 * Holds a content Uri, its description and a link Uri.
 */
public class UriClipData {
    public final Uri contentUri;
    public final ClipDescription description;
    public final Uri linkUri;

    public UriClipData(Uri contentUri, ClipDescription description, Uri linkUri) {
        this.contentUri = contentUri;
        this.description = description;
        this.linkUri = linkUri;
    }
}
