/*
 * Backs a RecyclerView with one ImageView per URL in a JSON array, and the item count is the array
 * length in either mode. Mode 0 builds cropped, clickable tiles on a gradient background, while
 * any other mode builds plain fit-to-view images with no click handling.
 */
package app.shop;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;

// Shows a list of product images; mode 0 crops and makes each image clickable, other modes fit the image.
public final class ImageListAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    public final ProductPage page;
    public final JSONArray urls;
    public final int mode;
    public ImageListAdapter(ProductPage page, JSONArray urls, int mode) { this.mode = mode; this.page = page; this.urls = urls; }
    @Override public int getItemCount() { return mode == 0 ? urls.length() : urls.length(); }
    @Override public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Non-zero modes show the whole image with FIT_CENTER, so nothing is cut off at the edges.
        if (mode != 0) {
            ImageView iv = new ImageView(page.activity);
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new ItemViewHolder(iv);
        }
        ImageView image = new ImageView(page.activity);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Gives each cropped tile a gradient background behind its image.
        image.setBackground(UiHelper.gradientFill(0xFFF2E6DA, 0, 0xFFE3CDB9));
        return new ItemViewHolder(image);
    }

   @Override public void onBindViewHolder(ItemViewHolder holder, int position) {
        if (mode != 0) {
            UiHelper.loadImage((ImageView) holder.itemView, urls.optString(position));
            ((ImageView)holder.itemView).setScaleType(ImageView.ScaleType.FIT_CENTER);
            return;
        }
        View itemView = holder.itemView;
        ((ImageView) itemView).setScaleType(ImageView.ScaleType.CENTER_CROP);
        UiHelper.loadImage((ImageView) itemView, urls.optString(position));
        // A new listener is attached on each bind, so a recycled tile opens the image at its
        // current position, not the one it first showed.
        itemView.setOnClickListener(new BagItemClickListener(this, urls, position));
    }
}
