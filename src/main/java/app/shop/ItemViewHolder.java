package app.shop;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A plain holder for a single item view.
 */
public final class ItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * Only passes the view to the superclass and adds no state.
     */
    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
