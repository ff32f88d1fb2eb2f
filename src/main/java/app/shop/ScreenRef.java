package app.shop;

import lifecycle.LifecycleListener;
import navigation.NavigationListener;

// Listener object that holds the page it acts for.
public final class ScreenRef implements NavigationListener, LifecycleListener {
    /**
     * Fixed at construction; this listener acts for one page only.
     */
    public final Page page;

    public ScreenRef(Page page) {
        this.page = page;
    }
}
