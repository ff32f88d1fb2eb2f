package app.support;

import android.view.View;

/**
 * The view (the window's decor view) the system bar controllers work on, with its kind.
 */
public final class ViewAction {
    public final View view;
    public final int kind;

    public ViewAction(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }
}
