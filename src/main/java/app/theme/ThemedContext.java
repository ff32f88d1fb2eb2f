package app.theme;

import android.content.Context;

/**
 * A context kept with an int tag.
 */
public class ThemedContext {
    public final Context context;
    public final int tag;

    public ThemedContext(Context context, int tag) {
        this.context = context;
        this.tag = tag;
    }
}
