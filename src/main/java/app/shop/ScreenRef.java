package app.shop;

import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

// Listener object that holds the page it acts for.
public final class ScreenRef implements SwipeRefreshLayout.OnRefreshListener, NestedScrollView.OnScrollChangeListener {
    /**
     * Fixed at construction; this listener acts for one page only.
     */
    public final Page page;

    public ScreenRef(Page page) {
        this.page = page;
    }

    // Pull to refresh reloads the page.
    @Override
    public final void onRefresh() {
        page.reload();
    }

    // On a pushed page the title fades in over the first 60 dp of scrolling, as content passes
    // under the header.
    @Override
    public final void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (page.titleView != null) page.titleView.setAlpha(Math.min(1f, scrollY / (float) UiHelper.dp(page.activity, 60)));
    }
}
