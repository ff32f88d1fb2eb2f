/*
 * Delayed action bound to one view. Mode 0 animates the view's scale back to 1 over 140 ms, and
 * any other mode asks the input method service to show the soft keyboard for the view.
 */
package app.shop;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.compat.SystemServices;

public final class ViewRunnable implements Runnable {
    public final int mode;
    public final View target;

    public ViewRunnable(View target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: this.target.animate().scaleX(1f).scaleY(1f).setDuration(140).start(); break;
            default: InputMethodManager imm = SystemServices.getService(this.target.getContext(),
                        InputMethodManager.class);
                    // SHOW_IMPLICIT marks the request as not explicitly made by the user.
                    imm.showSoftInput(this.target, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
