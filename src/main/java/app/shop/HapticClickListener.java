/*
 * Wraps another click listener so that each tap first gives key-style haptic feedback. Mode 0 then
 * only forwards the click. Any other mode also plays the press animation and forwards only when a
 * listener was given.
 */
package app.shop;

import android.view.HapticFeedbackConstants;
import android.view.View;

public final class HapticClickListener implements View.OnClickListener {
    public final View.OnClickListener listener;
    public final int mode;

    public HapticClickListener(View.OnClickListener listener, int mode) {
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY); this.listener.onClick(v); break;
            default: v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    UiHelper.animatePress(v);
                    if (listener != null) listener.onClick(v);
        }
    }
}
