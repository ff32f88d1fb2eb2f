package navigation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

// Pull-to-refresh side of a page listener.
public interface NavigationListener extends SwipeRefreshLayout.OnRefreshListener {
}
