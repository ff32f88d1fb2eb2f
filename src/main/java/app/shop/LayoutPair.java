package app.shop;

/**
 * Groups a ratios array with an AspectFrameLayout, with no behaviour of its own.
 */
public final class LayoutPair {
    public final float[] ratios;
    public final AspectFrameLayout frame;

    public LayoutPair(float[] ratios, AspectFrameLayout frame) {
        this.ratios = ratios;
        this.frame = frame;
    }
}
