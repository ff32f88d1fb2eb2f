package app.content;

import app.flow.AppScreenHolder;

/**
 * Wraps the holder that reads a built ContentInfo.
 */
public class ContentWrapper {
    public final AppScreenHolder info;

    public ContentWrapper(AppScreenHolder info) {
        this.info = info;
    }
}
