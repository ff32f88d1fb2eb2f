/*
 * A FrameLayout whose height is always its measured width times a fixed ratio, given at
 * construction; width 1000 px and ratio 0.5 give 500 px.
 */
package app.shop;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class RatioFrameLayout extends FrameLayout {
    public final float ratio;

    public RatioFrameLayout(Context c, float ratio) { super(c); this.ratio = ratio; }

    @Override
    public final void onMeasure(int w, int h) {
        super.onMeasure(w, View.MeasureSpec.makeMeasureSpec(
            (int) (View.MeasureSpec.getSize(w) * this.ratio), View.MeasureSpec.EXACTLY));
    }
}
