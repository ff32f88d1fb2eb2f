/*
 * Adapts a Runnable to a click listener. Every code runs the target once. Code 2 first plays a
 * virtual-key haptic tick; all other codes behave the same as each other.
 */
package app.shop;

import android.view.HapticFeedbackConstants;
import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
    public final Runnable target;

    public RunnableClickListener(Runnable target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                this.target.run();
                break;
            case 1:
                this.target.run();
                break;
            case 2:
                // The tick is played before the runnable, while the clicked view is still in its
                // current state.
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                this.target.run();
                break;
            case 3:
                this.target.run();
                break;
            case 4:
                this.target.run();
                break;
            default:
                this.target.run();
        }
    }

    public final int action;
}
