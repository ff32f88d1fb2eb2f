/*
 * Wraps a FrameLayout whose height follows its width through the first entry of a shared
 * one-element ratio array, so code holding the same array can change the shape later.
 */
package app.shop;

import android.view.View;
import android.widget.FrameLayout;

import com.thehouseofyasuka.app.MainActivity;

public final class AspectFrameLayout extends FrameLayout {
    /**
     * Only index 0 is read, on every measure; a width of 1080 px with ratios[0] of 1.25 gives an
     * exact height of 1350 px.
     */
    public final float[] ratios;

    public AspectFrameLayout(MainActivity activity, float[] ratios) {
        super(activity);
        this.ratios = ratios;
    }

    // Height is the measured width scaled by the current ratio.
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming height spec is ignored and replaced with an EXACTLY spec.
        super.onMeasure(widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec((int) (View.MeasureSpec.getSize(widthMeasureSpec)
                * ratios[0]), View.MeasureSpec.EXACTLY));
    }
}
