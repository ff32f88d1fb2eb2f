/*
 * Base for screens that share one layout. buildPageLayout creates the pull-to-refresh scroll
 * column and, when the page is pushed or titled, a fixed header over it, storing these views in
 * the fields the other helpers use. addSectionHeader and setContent write into contentLayout, so
 * buildPageLayout must run before them. The empty, error and skeleton builders return detached
 * columns for a subclass to place, and the empty and error builders wire their buttons to the
 * given Runnable. Every view here is created with activity as its context, so activity needs to be
 * set before any builder runs.
 */
package app.shop;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.thehouseofyasuka.app.MainActivity;
import com.thehouseofyasuka.app.R;

import app.actions.DismissClickListener;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Shared base for the app's screens: a pull-to-refresh scrollable column, an
 * optional header with either a back button and title or the brand lockup,
 * and builders for empty, error and loading states.
 */
public abstract class Page {
    /**
     * host and activity are both MainActivity references; the builders in this class use only
     * activity.
     */
    public MainActivity host;
    public MainActivity activity;
    /**
     * Only buildPageLayout assigns headerLayout and titleView, and only when it builds a header or
     * a pushed title; otherwise they keep what they held, which is null on a fresh page.
     */
    public FrameLayout headerLayout;
    public TextView titleView;
    public SwipeRefreshLayout refreshLayout;
    public NestedScrollView scrollView;
    public LinearLayout contentLayout;
    public View rootView;

    /**
     * Builds a centred column of icon, heading, description and an optional button. When
     * buttonText is null, no button is added and action is never used.
     */
    public final LinearLayout buildEmptyState(int iconRes, String heading, String description, String buttonText, Runnable action) {
        LinearLayout emptyState = UiHelper.verticalColumn(activity);
        emptyState.setGravity(Gravity.CENTER_HORIZONTAL);
        emptyState.setPadding(UiHelper.dp(activity, 10), UiHelper.dp(activity, 40), UiHelper.dp(activity, 10), UiHelper.dp(activity, 30));

        // Icon sits on a rounded pad instead of a bare drawable.
        FrameLayout iconWrapper = new FrameLayout(activity);
        iconWrapper.setBackground(UiHelper.roundedRect(0xFFF3E9DC, UiHelper.dp(activity, 48)));
        ImageView icon = new ImageView(activity);
        icon.setImageResource(iconRes);
        icon.setColorFilter(0xFF6E4436);
        iconWrapper.addView(icon, new FrameLayout.LayoutParams(UiHelper.dp(activity, 38), UiHelper.dp(activity, 38), Gravity.CENTER));
        emptyState.addView(iconWrapper, UiHelper.makeLayoutParams(activity, 96, 96, 0, 0, 0, 18));

        TextView title = UiHelper.titleText(activity, heading, 27);
        title.setGravity(Gravity.CENTER);
        emptyState.addView(title);

        TextView subtitle = UiHelper.bodyText(activity, description, 15, 0xFF7A6A62);
        subtitle.setGravity(Gravity.CENTER);
        emptyState.addView(subtitle, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 8, 0, 22));

        if (buttonText != null) {
            // The action is wrapped in RunnableClickListener kind 4; the error state's retry uses
            // kind 5.
            emptyState.addView(UiHelper.styledButton(activity, buttonText, 0, new RunnableClickListener(action, 4)),
                    UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 20, 0, 20, 0));
        }
        return emptyState;
    }

    /**
     * Unlike the empty state, the error column always has a Try again button wired to retryAction.
     * The message fills the body line under a fixed heading.
     */
    public final LinearLayout buildErrorState(String message, Runnable retryAction) {
        LinearLayout errorState = UiHelper.verticalColumn(activity);
        errorState.setGravity(Gravity.CENTER_HORIZONTAL);
        errorState.setPadding(UiHelper.dp(activity, 10), UiHelper.dp(activity, 50), UiHelper.dp(activity, 10), UiHelper.dp(activity, 40));

        ImageView icon = new ImageView(activity);
        icon.setImageResource(R.drawable.ic_close);
        errorState.addView(icon, UiHelper.makeLayoutParams(activity, 64, 64, 0, 0, 0, 16));

        TextView title = UiHelper.titleText(activity, "Couldn't load this", 26);
        title.setGravity(Gravity.CENTER);
        errorState.addView(title);

        TextView subtitle = UiHelper.bodyText(activity, message, 15, 0xFF7A6A62);
        subtitle.setGravity(Gravity.CENTER);
        errorState.addView(subtitle, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 8, 0, 22));

        errorState.addView(UiHelper.styledButton(activity, "Try again", 0, new RunnableClickListener(retryAction, 5)),
                UiHelper.makeLayoutParams(activity, 220, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0));
        return errorState;
    }

    /**
     * Appends to contentLayout an optional eyebrow, a title at size 34, and a subtitle only when
     * it is non-null and non-empty. It ends with an 18dp spacer that separates the header from
     * what follows.
     */
    public final void addSectionHeader(String eyebrow, String title, String subtitle) {
        if (eyebrow != null) {
            contentLayout.addView(UiHelper.eyebrowLabel(activity, eyebrow), UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 4, 0, 8));
        }
        contentLayout.addView(UiHelper.titleText(activity, title, 34));
        if (subtitle != null && !subtitle.isEmpty()) {
            contentLayout.addView(UiHelper.bodyText(activity, subtitle, 15, 0xFF7A6A62), UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 8, 0, 0));
        }
        View spacer = new View(activity);
        spacer.setLayoutParams(new LinearLayout.LayoutParams(1, UiHelper.dp(activity, 18)));
        contentLayout.addView(spacer);
    }

    /**
     * Builds count placeholder blocks that pulse between full and 45% opacity. The first block is
     * 180 tall with no top gap; the rest are 90 tall with 14 above. Each block starts 120 ms after
     * the one before, so with count 3 the delays are 0, 120 and 240 ms and the pulses run as a
     * wave. A count of zero or less returns an empty column.
     */
    public final LinearLayout buildSkeleton(int count) {
        LinearLayout column = UiHelper.verticalColumn(activity);
        for (int i = 0; i < count; i++) {
            View block = new View(activity);
            block.setBackground(UiHelper.roundedRect(0xFFF0E6DB, UiHelper.dp(activity, 18)));
            column.addView(block, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, i == 0 ? 180 : 90, 0, i == 0 ? 0 : 14, 0, 0));
            ObjectAnimator pulse = ObjectAnimator.ofFloat(block, View.ALPHA, 1f, 0.45f);
            pulse.setDuration(800);
            pulse.setRepeatMode(ObjectAnimator.REVERSE);
            // Each 800 ms leg runs forward and then backward, repeating without end.
            pulse.setRepeatCount(ObjectAnimator.INFINITE);
            pulse.setStartDelay(i * 120L);  // Stagger start for a wave effect
            pulse.start();
        }
        return column;
    }

    /** Builds and returns this page's root view. */
    public abstract FrameLayout buildView();

    /** Reloads this page's content. */
    public abstract void reload();

    /** Hook for subclasses; does nothing by default. */
    public void onShown() {}

    // ── Reusable scaffolding ─────────────────────────────────────

    public final FrameLayout buildPageLayout(String title, boolean pushed) {
        // Creates the page root and replaces refreshLayout, scrollView and contentLayout on every
        // call. pushed adds a back button; a non-null title without pushed adds the brand lockup
        // instead. The title text appears in the header only when title is non-null and pushed is
        // true.
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(0xFFFBF7F2);

        refreshLayout = new SwipeRefreshLayout(activity);
        refreshLayout.setColorSchemeColors(0xFF6E4436, 0xFFB08A55);
        refreshLayout.setProgressBackgroundColorSchemeColor(0xFFFBF7F2);
        // The page itself is handed to ScreenRef as the refresh listener; the same wrapper type
        // receives scroll changes below.
        refreshLayout.setOnRefreshListener(new ScreenRef(this));

        scrollView = new NestedScrollView(activity, null);
        scrollView.setFillViewport(true);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setClipToPadding(false);
        contentLayout = UiHelper.verticalColumn(activity);
        contentLayout.setClipToPadding(false);
        contentLayout.setClipChildren(false);
        // When a 60dp header will overlay the content, it is padded down 72dp, leaving 12dp of
        // clearance; with no header, 8dp is used.
        float topMargin = (pushed || title != null) ? 72f : 8f;
        contentLayout.setPadding(UiHelper.dp(activity, 20), UiHelper.dp(activity, topMargin), UiHelper.dp(activity, 20), UiHelper.dp(activity, 36));
        scrollView.addView(contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshLayout.addView(scrollView);
        // Refresh indicator offsets.
        int indicatorStart = UiHelper.dp(activity, 40);
        int indicatorEnd = UiHelper.dp(activity, 96);
        // The spinner travels from 40dp to 96dp, so it comes to rest below the bottom of the 60dp
        // header.
        refreshLayout.setProgressViewOffset(false, indicatorStart, indicatorEnd);

        // refreshLayout is added before the header, so the header is drawn on top of the scrolling
        // content.
        root.addView(refreshLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (pushed || title != null) {
            headerLayout = new FrameLayout(activity);
            headerLayout.setBackgroundColor(0xFFFBF7F2);

            if (pushed) {
                ImageView backButton = new ImageView(activity);
                backButton.setImageResource(R.drawable.ic_chevron_left);
                backButton.setPadding(UiHelper.dp(activity, 14), UiHelper.dp(activity, 14), UiHelper.dp(activity, 14), UiHelper.dp(activity, 14));
                backButton.setBackground(UiHelper.rippleOf(UiHelper.roundedRect(Color.TRANSPARENT, UiHelper.dp(activity, 24)), 0x226E4436));
                backButton.setContentDescription("Back");
                backButton.setOnClickListener(new DismissClickListener(7, this));
                FrameLayout.LayoutParams backLayoutParams = new FrameLayout.LayoutParams(UiHelper.dp(activity, 52), UiHelper.dp(activity, 52), Gravity.START | Gravity.CENTER_VERTICAL);
                backLayoutParams.leftMargin = UiHelper.dp(activity, 6);
                headerLayout.addView(backButton, backLayoutParams);
            } else {
                LinearLayout brandRow = UiHelper.horizontalRow(activity);
                ImageView logo = new ImageView(activity);
                logo.setImageResource(2131165369);
                brandRow.addView(logo, UiHelper.makeLayoutParams(activity, 30, 30, 0, 0, 8, 0));
                LinearLayout wordmark = UiHelper.verticalColumn(activity);
                TextView kicker = UiHelper.boldText(activity, "ATELIER", 8.5f, 0xFFB08A55);
                kicker.setTypeface(UiHelper.displayTypeface);
                kicker.setLetterSpacing(0.42f);
                kicker.setIncludeFontPadding(false);
                TextView brandName = UiHelper.boldText(activity, "MERIDIAN", 19, 0xFF33231F);
                brandName.setTypeface(UiHelper.displayTypeface);
                brandName.setLetterSpacing(0.26f);
                brandName.setIncludeFontPadding(false);
                wordmark.addView(kicker);
                wordmark.addView(brandName, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 2, 0, 0));
                brandRow.addView(wordmark);
                headerLayout.addView(brandRow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }

            if (title != null && pushed) {
                titleView = UiHelper.titleText(activity, title, 20);
                titleView.setSingleLine(true);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                titleView.setGravity(Gravity.CENTER);
                // The pushed title starts at alpha 0, so it stays invisible until something raises
                // its alpha.
                titleView.setAlpha(0f);  // Starts hidden
                FrameLayout.LayoutParams titleLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                // The 64dp side margins keep the centred title clear of the back button, which
                // spans a 6dp margin plus 52dp of width, 58dp in all.
                titleLayoutParams.leftMargin = UiHelper.dp(activity, 64);
                titleLayoutParams.rightMargin = UiHelper.dp(activity, 64);
                headerLayout.addView(titleView, titleLayoutParams);
            }
            root.addView(headerLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dp(activity, 60)));

            // A scroll listener is attached only when a header exists; pages without a header get
            // none.
            scrollView.setOnScrollChangeListener(new ScreenRef(this));
        }
        return root;
    }

    /**
     * Swaps in a single content view after removing everything in contentLayout, including any
     * section header or search bar added earlier.
     */
    public final void setContent(LinearLayout content) { contentLayout.removeAllViews(); contentLayout.addView(content); }

}
