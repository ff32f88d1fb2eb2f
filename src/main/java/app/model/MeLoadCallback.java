package app.model;

import android.content.ClipDescription;
import android.net.Uri;

/**
 * Holds a content Uri, its description and a link Uri, with a kind and a flag.
 */
public class MeLoadCallback {
    public final Uri contentUri;
    public final ClipDescription description;
    public final Uri linkUri;
    public final int kind;
    public final boolean flag;

    public MeLoadCallback(Uri contentUri, ClipDescription description, Uri linkUri, int kind, boolean flag) {
        this.contentUri = contentUri;
        this.description = description;
        this.linkUri = linkUri;
        this.kind = kind;
        this.flag = flag;
    }
}
