/*
 * One click listener class serves two jobs, chosen by the action code. Codes 0 and 1 step a bag
 * line's quantity down or up through BagPage.updateQuantity. Code 2 opens a full-screen image
 * viewer that pages through a JSON array of images, starting at the tapped position. Each
 * constructor sets the owner and data types that its branch casts back to.
 */
package app.shop;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.actions.DismissClickListener;
import androidx.viewpager2.widget.ViewPager2;

import com.thehouseofyasuka.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BagItemClickListener implements View.OnClickListener {
    public final Object owner;
    public final int index;
    public final Object data;
    public final int action;

    /**
     * The item is the row's JSON captured when the bag was drawn; it stays current because
     * renderBag rebuilds every row after each change.
     */
    public BagItemClickListener(BagPage bagPage, int index, JSONObject item, int action) {
        this.action = action;
        this.owner = bagPage;
        this.index = index;
        this.data = item;
    }

    /**
     * This constructor always selects the viewer branch; index holds the start page and data holds
     * the image array.
     */
    public BagItemClickListener(ImageListAdapter adapter, JSONArray images, int startPosition) {
        this.action = 2;
        this.owner = adapter;
        this.data = images;
        this.index = startPosition;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                BagPage bagPage = (BagPage) this.owner;
                // A missing qty counts as 1, so minus from 1 sends 0, which updateQuantity treats
                // as removing the line.
                bagPage.updateQuantity(this.index, ((JSONObject) this.data).optInt("qty", 1) - 1);
                break;
            }
            case 1: {
                BagPage bagPage = (BagPage) this.owner;
                // From 10, plus sends 11, and updateQuantity caps it back to 10.
                bagPage.updateQuantity(this.index, ((JSONObject) this.data).optInt("qty", 1) + 1);
                break;
            }
            default: final ProductPage page = ((ImageListAdapter) this.owner).page;
                final Dialog viewer = new Dialog(page.activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                FrameLayout root = new FrameLayout(page.activity);
                root.setBackgroundColor(0xFF120C0B);
                ViewPager2 pager = new ViewPager2(page.activity);
                // The pager gets its own adapter in mode 1 over the same image array and product
                // page.
                pager.setAdapter(new ImageListAdapter(page, (JSONArray) this.data, 1));
                root.addView(pager);
                // Called after setAdapter so the position exists; false jumps straight to the
                // tapped image with no scroll animation.
                pager.setCurrentItem(this.index, false);
                ImageView close = new ImageView(page.activity);
                close.setImageResource(R.drawable.ic_close);
                close.setColorFilter(0xFFFFFFFF);
                close.setPadding(UiHelper.dp(page.activity, 14), UiHelper.dp(page.activity, 14), UiHelper.dp(page.activity, 14), UiHelper.dp(page.activity, 14));
                close.setOnClickListener(new DismissClickListener(6, viewer));
                // The 56 dp close button sits in the top end corner above the pager.
                root.addView(close, new FrameLayout.LayoutParams(UiHelper.dp(page.activity, 56), UiHelper.dp(page.activity, 56), Gravity.TOP | Gravity.END));
                viewer.setContentView(root);
                viewer.show();
        }
    }
}
