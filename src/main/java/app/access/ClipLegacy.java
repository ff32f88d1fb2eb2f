package app.access;

import app.flow.AppScreenHolder;

/**
 * The provider used before API 26; it answers through the holder it was built for.
 */
public class ClipLegacy {
    public final AppScreenHolder holder;

    public ClipLegacy(AppScreenHolder holder) {
        this.holder = holder;
    }
}
