package app.access;

import app.flow.AppScreenHolder;

/**
 * The provider used from API 26; it answers through the holder it was built for.
 */
public class ClipApi26 {
    public final AppScreenHolder holder;

    public ClipApi26(AppScreenHolder holder) {
        this.holder = holder;
    }
}
