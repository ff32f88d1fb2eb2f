package app.shop;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONArray;

// Shows a list of product images; mode 0 crops and makes each image clickable, other modes fit the image.
public final class ImageListAdapter extends f0.C_2 {
    public final ProductPage page;
    public final JSONArray urls;
    public final int mode;
    public ImageListAdapter(ProductPage p, JSONArray r, int m) { this.mode = m; page = p; urls = r; }
    /**
     * Both modes count one item per URL.
     */
    @Override public int a() { return mode == 0 ? urls.length() : urls.length(); }
    @Override public f0.b0_2 d(ViewGroup viewGroup) {
        if (mode != 0) {
            ImageView iv = new ImageView(page.context);
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new ImageHolder(iv);
        }
        ImageView image = new ImageView(page.context);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The gradient shows behind the cropped image until the image has loaded.
        image.setBackground(UiHelper.gradientFill(0xFFF2E6DA, 0, 0xFFE3CDB9));
        return new ImageHolder(image);
    }

   @Override public void c(f0.b0_2 h, int position) {
        if (mode != 0) {
            UiHelper.loadImage((ImageView) h.a, urls.optString(position));
            ((ImageView)h.a).setScaleType(ImageView.ScaleType.FIT_CENTER);
            return;
        }
        View itemView = h.a;
        UiHelper.loadImage((ImageView) itemView, urls.optString(position));
        // The listener is set on every bind so a reused view carries its current position.
        itemView.setOnClickListener(new BagItemClickListener(this, urls, position));
    }
}
