package app.content;

import android.net.Uri;
import android.os.Bundle;

/**
 * Builds a ContentInfo step by step.
 */
public interface ContentHolder {
    ContentWrapper build();

    void setExtras(Bundle extras);

    void setLinkUri(Uri linkUri);

    void setFlags(int flags);
}
