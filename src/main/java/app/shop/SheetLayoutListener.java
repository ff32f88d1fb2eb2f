/*
 * Resizes the chat bottom sheet to fit the view it listens to, each time that view's layout
 * changes.
 */
package app.shop;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class SheetLayoutListener implements View.OnLayoutChangeListener {
    public final ChatSheet owner;
    public final int maxHeight;
    public final LinearLayout sheet;
    public final BottomSheetBehavior behavior;

    public SheetLayoutListener(ChatSheet owner, int maxHeight, LinearLayout sheet, BottomSheetBehavior behavior) {
        this.owner = owner;
        this.maxHeight = maxHeight;
        this.sheet = sheet;
        this.behavior = behavior;
    }

    @Override
    public final void onLayoutChange(View content, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
        int visibleBelowNav = b - t;
        // A height of zero or less, as before the first layout, leaves the sheet untouched.
        if (visibleBelowNav <= 0) {
            return;
        }
        int allowed = visibleBelowNav - UiHelper.dp(owner.activity, 16.0f);
        // The sheet gets the view's height minus 16dp, capped at maxHeight. For example, an 800px
        // view at density 2 gives 800 − 32 = 768, so a maxHeight of 600 wins.
        int targetH = Math.min(maxHeight, allowed);
        ViewGroup.LayoutParams lp = sheet.getLayoutParams();
        // Writing only when the height changes keeps setLayoutParams, which starts another layout
        // pass, from repeating. The peek height is set to the same value.
        if (lp != null && lp.height != targetH) {
            lp.height = targetH;
            sheet.setLayoutParams(lp);
            behavior.setPeekHeight(targetH);
            owner.scrollToBottom();
        }
    }
}
