package app.tasks;

import android.view.View;

import app.shop.JsonCallback;

import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * Like TaggedRunnable but carries an int. The constructor order is target, value, tag.
 */
public final class IndexedRunnable implements Runnable {
    public final int tag;
    public final Object target;
    public final int value;

    public IndexedRunnable(Object target, int value, int tag) {
        this.tag = tag;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.tag) {
            case 0:
                ((AvatarOption) this.target).handleCode(this.value);
                return;
            case 1:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
                // If p.get() returns null, the call is skipped.
                View view = (View) sideSheetBehavior.p.get();
                if (view != null) {
                    sideSheetBehavior.y(view, this.value, false);
                    return;
                }
                return;
            default:
                int code = this.value;
                // A zero code is sent as -1, so onError never receives 0.
                if (code == 0) {
                    code = -1;
                }
                ((JsonCallback) this.target).onError("No internet right now. Please check your connection and try again.", code);
                return;
        }
    }
}
