package lifecycle;

import androidx.core.widget.NestedScrollView;

// Scroll side of a page listener.
public interface LifecycleListener extends NestedScrollView.OnScrollChangeListener {
}
