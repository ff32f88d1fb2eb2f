/*
 * Builds the whole UI in code: a root frame holding a column of a page container over a bottom tab
 * bar, with a start-up cover and short toasts layered above. Each tab key owns a stack of Page
 * objects in a map. showTab shows a stack's top, pushScreen slides a new page in from the right,
 * and handleBack slides the top page out, otherwise goes to home, and on home finishes. onCreate
 * must run before the other methods, because it fills UiHelper's statics, registers the result
 * launchers and creates the views they use. handleDeepLink routes text links to a tab, the dialer,
 * or an external view intent.
 */
package com.thehouseofyasuka.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import app.common.TargetHolder;
import app.shop.AccountPage;
import app.shop.ActivityResultHandler;
import app.shop.ActivityScreen;
import app.shop.BackCallbackHolder;
import app.shop.BagPage;
import app.shop.ActionClickListener;
import app.shop.FadeOutRunnable;
import app.shop.HomePageView;
import app.shop.KeyboardVisibilityListener;
import app.shop.MainActivityRunnable;
import app.shop.Page;
import app.shop.PendingView;
import app.shop.ShopScreen;
import app.shop.UiHelper;
import app.tasks.TaggedRunnable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The only activity: a tab bar over one page stack per tab, with every view built in code.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Tab keys in tab-bar order; onCreate adds one child per entry, so tabBar.getChildAt(i)
     * belongs to TAB_NAMES[i], which showTab relies on when it marks the selected tab.
     */
    public static final String[] TAB_NAMES = {"home", "shop", "journal", "bag", "user"};

    /**
     * Holds the page views and takes all the column height the tab bar leaves.
     */
    public FrameLayout screenContainer;
    // The start-up cover over everything; MainActivityRunnable 3 fades it out and 1 hides it.
    public View startupCover;
    // The tab bar at the bottom; KeyboardVisibilityListener hides it while the keyboard is up.
    public LinearLayout tabBar;
    /**
     * Count bubble on the bag tab; updateCartBadge hides it when the count is zero.
     */
    public TextView cartBadge;
    /**
     * Key of the tab on screen; null until onCreate calls showTab, so pushScreen and handleBack
     * expect onCreate to have run.
     */
    public String currentTab;
    // {tab before, tab after, stack size after}, set by the chat's openCheckout.
    public String[] pendingHandover;
    public boolean coverFadeStarted, keyboardVisible;
    public PendingView pendingNotificationToggle;
    public TargetHolder speechResultTarget, imagePickTarget;
    /**
     * Registered in onCreate, before the activity starts, as the Activity Result API requires;
     * each launcher has its own ActivityResultHandler tag.
     */
    public ActivityResultLauncher<String> imageLauncher, permissionLauncher;
    public ActivityResultLauncher<Intent> speechLauncher;
    public long updateDownloadId;

    /**
     * One stack per tab key, created on demand by stackFor; the last element is the page on top.
     */
    private final HashMap<String, ArrayList<Page>> stacks = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These UiHelper statics are set before anything later in onCreate builds a page or calls
        // into UiHelper.
        UiHelper.prefs = getSharedPreferences("shop", MODE_PRIVATE);
        // The code names no font file, so the platform families stand in.
        UiHelper.bodyFont = Typeface.create("sans-serif", Typeface.NORMAL);
        UiHelper.titleFont = Typeface.create("serif", Typeface.NORMAL);
        UiHelper.headingFont = Typeface.create("serif", Typeface.BOLD);
        UiHelper.quoteFont = Typeface.create("serif", Typeface.ITALIC);
        UiHelper.labelFont = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        UiHelper.buttonFont = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        UiHelper.displayTypeface = Typeface.create("serif", Typeface.BOLD);
        UiHelper.bagListener = new MainActivityRunnable(this, 2);

        speechLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 0));
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultHandler(this, 1));
        imageLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultHandler(this, 2));
        // Tied to this activity's lifecycle, so the dispatcher drops the callback when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackCallbackHolder(this));

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFFFBF7F2);
        LinearLayout column = UiHelper.verticalColumn(this);
        screenContainer = new FrameLayout(this);
        // Height 0 with weight 1 gives the container whatever space the 64 dp tab bar leaves.
        column.addView(screenContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        tabBar = UiHelper.horizontalRow(this);
        tabBar.setBackgroundColor(0xFFFFFFFF);
        tabBar.setElevation(UiHelper.dp(this, 8));
        String[] labels = {"Home", "Shop", "Journal", "Bag", "Account"};
        // The first matching state wins: selected labels take the first colour, all others the
        // second. setSelected on a tab reaches its label, which is how showTab switches them.
        ColorStateList tabColors = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{0xFF6E4436, 0xFFA89990});
        for (int i = 0; i < TAB_NAMES.length; i++) {
            FrameLayout tab = new FrameLayout(this);
            TextView label = UiHelper.createLabel(this, labels[i], 12, 0xFFA89990);
            label.setTextColor(tabColors);
            tab.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // Only the bag tab gets the badge; the other four tabs hold just a label.
            if ("bag".equals(TAB_NAMES[i])) {
                cartBadge = UiHelper.boldText(this, "", 10, 0xFFFFFFFF);
                cartBadge.setGravity(Gravity.CENTER);
                cartBadge.setMinWidth(UiHelper.dp(this, 18));
                cartBadge.setPadding(UiHelper.dp(this, 5), 0, UiHelper.dp(this, 5), 0);
                cartBadge.setBackground(UiHelper.roundedRect(0xFF6E4436, UiHelper.dp(this, 9)));
                // Anchored at top centre; the left margin then shifts it right of the label's
                // centre.
                FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UiHelper.dp(this, 18), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                // Sits at the top right of the label.
                badgeParams.leftMargin = UiHelper.dp(this, 30);
                badgeParams.topMargin = UiHelper.dp(this, 8);
                tab.addView(cartBadge, badgeParams);
            }
            // Each tab passes its own key, so one listener class serves all five tabs.
            tab.setOnClickListener(new ActionClickListener(this, 4, TAB_NAMES[i]));
            // Width 0 with weight 1 splits the bar into equal fifths.
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        column.addView(tabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dp(this, 64)));
        root.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Added to the root after the column, so it draws over both the pages and the tab bar.
        FrameLayout cover = new FrameLayout(this);
        cover.setBackgroundColor(0xFFFBF7F2);
        // Takes the touches until it has faded out.
        cover.setClickable(true);
        ImageView mark = new ImageView(this);
        mark.setImageResource(R.drawable.app_mark);
        cover.addView(mark, new FrameLayout.LayoutParams(UiHelper.dp(this, 96), UiHelper.dp(this, 96), Gravity.CENTER));
        startupCover = cover;
        root.addView(startupCover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(root);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this, root));
        // Needs cartBadge, so it can only run after the tab loop has built it.
        updateCartBadge();
        // Updates.check sends a request only when the subscribed pref is "1".
        Updates.check(this);

        // Home is the first tab shown, and its stack gets its root page here.
        showTab("home");
        // Posted, so the cover goes once the first page has been laid out.
        screenContainer.post(new MainActivityRunnable(this, 3));
        screenContainer.post(new MainActivityRunnable(this, 4));
    }

    /**
     * Returns the live list for a tab, storing a new empty one on first use, so changes a caller
     * makes to it change that tab's stack.
     */
    public ArrayList<Page> stackFor(String tab) {
        ArrayList<Page> stack = stacks.get(tab);
        if (stack == null) {
            stack = new ArrayList<>();
            stacks.put(tab, stack);
        }
        return stack;
    }

    // Stops the page animations (their end actions with them) and removes every page view but keep.
    private void clearScreens(View keep) {
        // Walks from the last child to the first, so removing index i leaves the indices still to
        // visit unchanged.
        for (int i = screenContainer.getChildCount() - 1; i >= 0; i--) {
            View child = screenContainer.getChildAt(i);
            // Cancelling before the reset keeps a running slide from moving the view again after
            // its translation and alpha are restored.
            child.animate().cancel();
            child.setTranslationX(0f);
            child.setAlpha(1f);
            if (child != keep) screenContainer.removeViewAt(i);
        }
    }

    /**
     * Shows the top of the named tab's stack and creates the root page when the stack is empty.
     * Any key other than the first four reaches the default branch: showTab("x") puts an
     * AccountPage on a new stack "x".
     */
    public void showTab(String name) {
        ArrayList<Page> stack = stackFor(name);
        if (stack.isEmpty()) {
            Page root;
            switch (name) {
                case "home":
                    root = new HomePageView();
                    break;
                case "shop":
                    root = new ShopScreen(null, null);
                    break;
                case "journal":
                    root = new ActivityScreen(0);
                    break;
                case "bag":
                    root = new BagPage();
                    break;
                default: // "user"
                    root = new AccountPage();
                    break;
            }
            root.host = this;
            root.activity = this;
            stack.add(root);
        }
        currentTab = name;
        for (int i = 0; i < TAB_NAMES.length; i++) {
            // Marks exactly the matching tab as selected, which recolours its label through the
            // ColorStateList.
            tabBar.getChildAt(i).setSelected(TAB_NAMES[i].equals(name));
        }
        Page page = stack.get(stack.size() - 1);
        // A page's view is built once and kept, so coming back to a tab shows the same view with
        // its state; pushScreen instead always builds a new view.
        if (page.rootView == null) page.rootView = page.buildView();
        // Passing null drops every view, including one still sliding in or out from an earlier
        // push or back.
        clearScreens(null);
        screenContainer.addView(page.rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Called after the view is attached, so the page can rely on being on screen.
        page.onShown();
    }

    /**
     * Builds the page's view, puts the page on top of the current tab's stack and slides it in
     * from the right edge over 280 ms over the outgoing view, which is the only other child kept.
     */
    public void pushScreen(Page page) {
        page.host = this;
        page.activity = this;
        page.rootView = page.buildView();
        ArrayList<Page> stack = stackFor(currentTab);
        // The page on screen: the stack's top, or whatever shows when the caller has already
        // dropped that (CheckoutCallback removes the checkout before pushing the order).
        View out = stack.isEmpty() ? null : stack.get(stack.size() - 1).rootView;
        // When the stack top's view is not in the container, its last child is used instead; with
        // an empty container getChildAt(-1) returns null, and the slide then runs with no end
        // action.
        if (out == null || out.getParent() != screenContainer) {
            out = screenContainer.getChildAt(screenContainer.getChildCount() - 1);
        }
        // Added only after out has been found, so out still refers to the previous top.
        stack.add(page);
        clearScreens(out);
        screenContainer.addView(page.rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Starts one display width to the right, e.g. 1080 px on a 1080 px wide screen, and
        // animates to 0.
        page.rootView.setTranslationX(getResources().getDisplayMetrics().widthPixels);
        ViewPropertyAnimator slide = page.rootView.animate().translationX(0f).setDuration(280L)
                .setInterpolator(new DecelerateInterpolator(1.6f));
        // The outgoing view is handed to the end action, which runs only if the slide finishes
        // rather than being cancelled by clearScreens.
        if (out != null) slide.withEndAction(new TaggedRunnable(this, 7, out));
        slide.start();
    }

    /**
     * Goes back in three steps: first the chat handover check, then a slide-out pop when the stack
     * holds more than one page, then home, then finish.
     */
    public void handleBack() {
        ArrayList<Page> stack = stackFor(currentTab);
        String[] handover = pendingHandover;
        // Back on the page the chat handed over to returns to the tab the chat was opened on.
        if (handover != null && currentTab.equals(handover[1]) && String.valueOf(stack.size()).equals(handover[2])) {
            pendingHandover = null;
            if (!currentTab.equals(handover[0])) {
                // Pops only when more than one page is stacked, and so does the branch below, so a
                // tab's root page is never removed here.
                if (stack.size() > 1) stack.remove(stack.size() - 1);
                showTab(handover[0]);
                return;
            }
        }
        if (stack.size() > 1) {
            Page out = stack.remove(stack.size() - 1);
            Page shown = stack.get(stack.size() - 1);
            // Keeps only the outgoing view; the page being revealed is added separately just
            // below.
            clearScreens(out.rootView);
            // Re-added when it is no longer in the container, so the slide-out always has an
            // attached view to animate.
            if (out.rootView.getParent() == null) {
                screenContainer.addView(out.rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // clearScreens has just detached this view, so it can be added again, and index 0
            // places it beneath the outgoing page.
            screenContainer.addView(shown.rootView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Slides the page off to the right over 240 ms, speeding up, and hands its view to the
            // end action.
            out.rootView.animate().translationX(getResources().getDisplayMetrics().widthPixels).setDuration(240L)
                    .setInterpolator(new AccelerateInterpolator()).withEndAction(new TaggedRunnable(this, 7, out.rootView)).start();
            // The revealed page is told at once, not when the slide ends.
            shown.onShown();
        } else if (!"home".equals(currentTab)) {
            showTab("home");
        } else {
            finish();
        }
    }

    public void openScreen(String slug) {
        pushScreen(new HomePageView(slug));
    }

    public void openCollection(String category, String collection) {
        pushScreen(new ShopScreen(category, collection));
    }

    public void updateCartBadge() {
        int count = UiHelper.bagCount();
        cartBadge.setText(String.valueOf(count));
        // GONE takes the bubble out of layout when the count is zero instead of leaving an empty
        // gap.
        cartBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // A short pop; MainActivityRunnable 0 settles it back to full size.
        cartBadge.animate().scaleX(1.3f).scaleY(1.3f).setDuration(140L).withEndAction(new MainActivityRunnable(this, 0)).start();
    }

    /**
     * Adds the message to the root frame, found as the start-up cover's parent, so it sits above
     * pages and the tab bar. It relies on startupCover still having that frame as its parent, and
     * FadeOutRunnable is posted to run 2.2 s later with the label and the frame.
     */
    public void showToast(String text) {
        FrameLayout root = (FrameLayout) startupCover.getParent();
        TextView label = UiHelper.text(this, text, 14, 0xFFFFFFFF);
        label.setTypeface(UiHelper.bodyFont);
        label.setGravity(Gravity.CENTER);
        label.setBackground(UiHelper.roundedRect(0xEE33231F, UiHelper.dp(this, 22)));
        label.setPadding(UiHelper.dp(this, 18), UiHelper.dp(this, 12), UiHelper.dp(this, 18), UiHelper.dp(this, 12));
        label.setElevation(UiHelper.dp(this, 10));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Above the tab bar.
        params.bottomMargin = UiHelper.dp(this, 84);
        // 84 dp clears the 64 dp tab bar by 20 dp; the side margins keep long messages away from
        // the screen edges.
        params.leftMargin = UiHelper.dp(this, 24);
        params.rightMargin = UiHelper.dp(this, 24);
        root.addView(label, params);
        label.postDelayed(new FadeOutRunnable(label, root), 2200L);
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the focused view's window token, or the container's when nothing has focus, since
        // both belong to this window.
        manager.hideSoftInputFromWindow((focus != null ? focus : screenContainer).getWindowToken(), 0);
    }

    public void openUrl(String url) {
        try {
            // With no app that can handle the intent, startActivity throws
            // ActivityNotFoundException, which becomes a toast here instead of a crash.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            showToast("No app on this phone can open this link.");
        }
    }

    public void openWhatsApp(String url) {
        openUrl(url);
    }

    public void callStore() {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in, so it needs no call
            // permission.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+9779800000000")));
        } catch (ActivityNotFoundException e) {
            showToast("Call us on +977 9800000000.");
        }
    }

    public void shareLink(String title, String url) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        // The message text is the title, a newline, then the URL: title "Dress" and url "u" give
        // "Dress\nu".
        send.putExtra(Intent.EXTRA_TEXT, title + "\n" + url);
        try {
            startActivity(Intent.createChooser(send, title));
        } catch (ActivityNotFoundException e) {
            showToast("No app on this phone can share this.");
        }
    }

    // screen:<tab> (account is the user tab), whatsapp:<text>, call, or else a URL.
    public void handleDeepLink(String link) {
        if (link.startsWith("screen:")) {
            // 7 is the length of "screen:", so "screen:account" leaves "account", which the next
            // line maps to "user".
            String tab = link.substring(7);
            if ("account".equals(tab)) tab = "user";
            // An unknown key does not return: "screen:foo" matches none of the checks below and is
            // passed to openUrl as it is.
            if (Arrays.asList(TAB_NAMES).contains(tab)) {
                showTab(tab);
                return;
            }
        }
        if (link.startsWith("whatsapp:")) {
            // 9 is the length of "whatsapp:"; the rest is URI-encoded and appended as the text
            // parameter of the chat link.
            openWhatsApp("https://wa.me/9779800000000?text=" + Uri.encode(link.substring(9)));
        } else if (link.equals("call")) {
            callStore();
        } else {
            openUrl(link);
        }
    }
}
