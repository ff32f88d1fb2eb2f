/*
 * Glide listener that, once an image loads, writes its height-to-width ratio into the array an
 * AspectFrameLayout reads during measure, then asks that frame to lay out again.
 */
package app.shop;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Groups a ratios array with an AspectFrameLayout; once the picture is ready the frame takes the
 * picture's own height/width ratio.
 */
public final class LayoutPair implements RequestListener<Drawable> {
    public final float[] ratios;
    public final AspectFrameLayout frame;

    public LayoutPair(float[] ratios, AspectFrameLayout frame) {
        this.ratios = ratios;
        this.frame = frame;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Returning false leaves failure handling to Glide's normal path.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
            boolean isFirstResource) {
        // Drawables without a real size report -1 for intrinsic size, and a zero width would
        // divide by zero, so these keep the old ratio.
        if (resource.getIntrinsicWidth() > 0 && resource.getIntrinsicHeight() > 0) {
            // An 800×1000 image gives 1.25; the frame then measures 1.25 times its width on the
            // next pass.
            ratios[0] = resource.getIntrinsicHeight() / (float) resource.getIntrinsicWidth();
            frame.requestLayout();
        }
        // False lets Glide still set the image on its target.
        return false;
    }
}
