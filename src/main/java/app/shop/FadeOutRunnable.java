/*
 * Removes a temporary label in two steps. Code 0, from the (label, container) constructor, fades
 * the label out over 260 ms and queues a code 1 instance as the end action. Code 1, from the
 * swapped-order constructor, removes the label from the container once the fade ends. Only the
 * argument order selects the step.
 */
package app.shop;

import android.widget.FrameLayout;
import android.widget.TextView;

public final class FadeOutRunnable implements Runnable {
    public final FrameLayout container;
    public final TextView label;

    public FadeOutRunnable(TextView label, FrameLayout container) {
        this.action = 0;
        this.label = label;
        this.container = container;
    }

    public FadeOutRunnable(FrameLayout container, TextView label) {
        this.action = 1;
        this.container = container;
        this.label = label;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                label.animate().alpha(0.0F).setDuration(260L).withEndAction(new FadeOutRunnable(container, label)).start();
                return;
            default:
                container.removeView(label);
        }

    }

    public final int action;
}
