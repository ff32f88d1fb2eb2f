package app.shop;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/** Span that applies a given {@link Typeface} when drawing and measuring. */
public final class FontSpan extends MetricAffectingSpan {
    public final Typeface typeface;

    public FontSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Measuring with the same typeface as drawing keeps layout widths matching the drawn glyphs.
     */
    @Override public final void updateDrawState(TextPaint ds) { ds.setTypeface(typeface); }
    @Override public final void updateMeasureState(TextPaint ds) { ds.setTypeface(typeface); }
}
