package app.shop;

import android.view.View;

/**
 * A plain holder for a single item view.
 */
public final class ItemViewHolder extends f0.b0_2 {
    /**
     * Only passes the view to the superclass and adds no state.
     */
    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
