/*
 * Updates a row of page-indicator dots each time the pager selects a page, making the current dot
 * wide and opaque and the others narrow and faded.
 */
package app.shop;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

// Widens and brightens the view at the selected position, dims and narrows the others.
public final class SizeSelectionHighlighter extends ViewPager2.OnPageChangeCallback {
    public final ProductPage page;
    public final View[] dots;
    public SizeSelectionHighlighter(ProductPage page, View[] dots) { this.page = page; this.dots = dots; }
    @Override public void onPageSelected(int position) {
        for (int i = 0; i < dots.length; i++) {
            dots[i].setAlpha(i == position ? 1f : 0.5f);
            ViewGroup.LayoutParams params = dots[i].getLayoutParams();
            // With three dots and position 1, dot 1 becomes 18dp wide at full opacity, while dots
            // 0 and 2 become 7dp wide at half opacity.
            params.width = UiHelper.dp(page.activity, i == position ? 18 : 7);
            dots[i].requestLayout();
        }
    }
}
