/*
 * Builds the Account page and rebuilds all of it on each renderContent call, choosing the branch
 * from UiHelper.isLoggedIn() at that moment. buildView, reload (which ScreenRef calls on
 * pull-to-refresh) and onShown all lead to renderContent, and onShown uses lastSignedIn to skip
 * rebuilds when the sign-in state is unchanged. The signed-in branch adds an orders container,
 * fills it from the cached "me" object or skeleton rows, and then requests "me" from the server
 * with that container handed to the callback. Both branches end by appending renderHelp's block.
 * buildMenuRow and authToggleTab wrap Runnables as click handlers, and showMessage writes into the
 * message box of the sign-in form.
 */
package app.shop;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.thehouseofyasuka.app.R;

import app.callback.MeLoadCallback;

import androidx.appcompat.widget.SwitchCompat;

import org.json.JSONArray;
import org.json.JSONObject;

// The Account page. Logged out it shows the in-app sign-in/create-account forms (with a
// "Forgot your password?" link to WhatsApp); logged in it shows a profile card, the customer's
// orders and saved pieces, a change-password row and a sign-out button.
public final class AccountPage extends Page {

    /**
     * Replaced by a new hidden view on each logged-out render; a logged-in render leaves it
     * unchanged, so it can still point at a box that is no longer on screen.
     */
    public TextView messageView;
    /**
     * Read on each logged-out render to choose between the sign-in and create-account forms;
     * renderContent never resets it, so the chosen mode carries over to later renders.
     */
    public boolean registerMode;
    /**
     * Sign-in state recorded by the last render. It stays null until the first render, and
     * onShown treats null as changed.
     */
    public Boolean lastSignedIn;
    public boolean authInFlight;

    @Override
    public final FrameLayout buildView() {
        // The page frame is built first, and renderContent then fills contentLayout for the
        // current sign-in state.
        FrameLayout root = buildPageLayout(null, false);
        renderContent();
        return root;
    }

    @Override
    public final void onShown() {
        // Only rebuild when the sign-in state changed elsewhere.
        // With no content yet, nothing is rebuilt here, because the first show builds the page
        // itself.
        if (contentLayout != null && contentLayout.getChildCount() > 0) {
            // The null test runs before the unboxing, so the first comparison cannot fail.
            // Example: if the last render was signed in and the user is now signed out, true !=
            // false and the page is rebuilt.
            if (lastSignedIn == null || lastSignedIn.booleanValue() != UiHelper.isLoggedIn()) {
                renderContent();
            }
        }
    }

    @Override
    public final void reload() {
        // This is a full rebuild, so a signed-in reload also sends a new "me" request.
        renderContent();
    }

    public final void renderContent() {
        // Recorded before building, so onShown compares against the state this render used.
        lastSignedIn = UiHelper.isLoggedIn();
        // A rebuilt page starts scrolled to the top, not at the old offset that may be past the
        // new content.
        if (scrollView != null) scrollView.scrollTo(0, 0);
        // Every render starts from an empty container, so nothing from the previous branch or mode
        // is left behind.
        contentLayout.removeAllViews();

        if (UiHelper.isLoggedIn()) {
            // ── Logged in: profile card, server orders/wishlist ──
            JSONObject user = UiHelper.loadUser();

            LinearLayout card = UiHelper.horizontalRow(activity);
            card.setBackground(UiHelper.gradientFill(-12966880, UiHelper.dp(activity, 24), -9550794));
            card.setPadding(UiHelper.dp(activity, 18), UiHelper.dp(activity, 18), UiHelper.dp(activity, 18),
                    UiHelper.dp(activity, 18));

            // optString gives "" when "name" is missing, and the greeting then reads "Namaste, "
            // with no name.
            String fullName = user.optString("name");
            FrameLayout avatarWrap = new FrameLayout(activity);
            ImageView avatar = new ImageView(activity);
            avatar.setImageResource(UiHelper.avatarResId(activity, UiHelper.currentAvatar()));
            avatar.setContentDescription("Your avatar. Tap to change.");
            avatarWrap.addView(avatar, new FrameLayout.LayoutParams(UiHelper.dp(activity, 60), UiHelper.dp(activity, 60)));
            TextView editBadge = UiHelper.boldText(activity, "\u270e", 11, -14018025);
            editBadge.setGravity(Gravity.CENTER);
            editBadge.setBackground(UiHelper.gradientFill(-926288, UiHelper.dp(activity, 11), -3562390));
            FrameLayout.LayoutParams badgeLp = new FrameLayout.LayoutParams(UiHelper.dp(activity, 22),
                    UiHelper.dp(activity, 22), Gravity.END | Gravity.BOTTOM);
            avatarWrap.addView(editBadge, badgeLp);
            // Tapping the avatar lets the customer change it.
            avatarWrap.setOnClickListener(new ImageToggleClickListener(this, avatar, 0));
            card.addView(avatarWrap, UiHelper.makeLayoutParams(activity, 60, 60, 0, 0, 14, 0));

            LinearLayout cardText = UiHelper.verticalColumn(activity);
            // Only the text before the first space is used. "A B" gives "A", and a name with no
            // space is used whole.
            String firstName = fullName.contains(" ") ? fullName.substring(0, fullName.indexOf(' ')) : fullName;
            TextView greeting = UiHelper.titleText(activity, "Namaste, " + firstName, 24);
            greeting.setTextColor(Color.WHITE);
            cardText.addView(greeting);
            // isNull catches a missing key or a JSON null before the empty check, so the " ·
            // email" suffix appears only when there is a real, non-empty address.
            String email = user.isNull("email") || user.optString("email").isEmpty() ? "" : " · " + user.optString("email");
            // The contact line is the phone followed by the optional suffix, e.g. phone + " · " +
            // email.
            cardText.addView(UiHelper.bodyText(activity, user.optString("phone") + email, 13, -855638017));
            card.addView(cardText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            contentLayout.addView(card, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 8, 0, 20));

            // Orders list + saved pieces sections, populated from "me". The cached copy, or two
            // skeleton rows, stand in while the request is in flight.
            LinearLayout ordersSection = UiHelper.verticalColumn(activity);
            // The orders container is placed now, above the help block and the sign-out button, so
            // content the request adds later still shows in that spot.
            contentLayout.addView(ordersSection);
            // With a cached "me" the orders show at once; without one, two placeholder rows hold
            // the space.
            JSONObject cachedMe = UiHelper.loadCache("me");
            if (cachedMe != null) {
                renderOrders(ordersSection, cachedMe);
            } else {
                ordersSection.addView(buildSkeleton(2));
            }
            // Sent on every signed-in render. The callback gets the same container and the cached
            // copy, so it works on the section this render created.
            ApiClient.get("me", new MeLoadCallback(this, ordersSection, cachedMe, 1));

            // Added after the orders section and before sign-out, so the help block sits between
            // them.
            renderHelp();

            TextView signOut = UiHelper.styledButton(activity, "Sign out", 1, new HelpLogoutClickListener(this, 1));
            contentLayout.addView(signOut, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 18, 0, 0));
        } else {
            // ── Logged out: in-app sign-in / create account ──
            refreshLayout.setRefreshing(false);
            // The heading and the intro text both follow registerMode, so switching mode changes
            // the header too.
            addSectionHeader("Your account", registerMode ? "Create your account" : "Welcome back",
                    registerMode ? "Save your details, follow orders and keep a list of pieces you love."
                            : "Sign in to see your orders and saved pieces. You can also shop without an account.");

            // Sign in / Create account toggle
            LinearLayout toggle = UiHelper.horizontalRow(activity);
            toggle.setBackground(UiHelper.roundedRect(-792100, UiHelper.dp(activity, 24)));
            toggle.setPadding(UiHelper.dp(activity, 4), UiHelper.dp(activity, 4), UiHelper.dp(activity, 4),
                    UiHelper.dp(activity, 4));
            // The tab for the current mode is drawn as selected; each tab runs its own
            // AccountActionRunnable when tapped.
            toggle.addView(authToggleTab("Sign in", !registerMode, new AccountActionRunnable(this, 0)),
                    new LinearLayout.LayoutParams(0, UiHelper.dp(activity, 42), 1));
            toggle.addView(authToggleTab("Create account", registerMode, new AccountActionRunnable(this, 8)),
                    new LinearLayout.LayoutParams(0, UiHelper.dp(activity, 42), 1));
            contentLayout.addView(toggle, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 18));

            // The avatar chooser appears only on the create-account form.
            if (registerMode) {
                // Avatar chooser
                LinearLayout avatarRow = UiHelper.horizontalRow(activity);
                avatarRow.setBackground(UiHelper.roundedRect(Color.WHITE, UiHelper.dp(activity, 18)));
                avatarRow.setPadding(UiHelper.dp(activity, 14), UiHelper.dp(activity, 12), UiHelper.dp(activity, 14),
                        UiHelper.dp(activity, 12));
                ImageView avatar = new ImageView(activity);
                avatar.setImageResource(UiHelper.avatarResId(activity, UiHelper.currentAvatar()));
                avatarRow.addView(avatar, UiHelper.makeLayoutParams(activity, 48, 48, 0, 0, 12, 0));
                LinearLayout avatarText = UiHelper.verticalColumn(activity);
                avatarText.addView(UiHelper.createLabel(activity, "Your avatar", 15, -13425889));
                avatarText.addView(UiHelper.bodyText(activity, "4 free looks now, 12 more after you join", 12.5f, -8754590));
                avatarRow.addView(avatarText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                avatarRow.addView(UiHelper.boldText(activity, "CHANGE", 11.5f, -9550794));
                avatarRow.setOnClickListener(new ImageToggleClickListener(this, avatar, 1));
                contentLayout.addView(avatarRow, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 16));
            }

            // Fields
            EditText nameInput = UiHelper.inputField(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                    activity, "Your full name");
            // Create-account asks for a phone number with a phone keypad; sign-in takes phone or
            // email, so it uses a text keyboard with the email variant.
            EditText phoneInput = UiHelper.inputField(registerMode ? InputType.TYPE_CLASS_PHONE
                    : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, activity,
                    registerMode ? "98XXXXXXXX" : "Phone or email");
            // The name and email fields are created in both modes because all four inputs go to
            // the submit listener, but they are only added to the page in create-account mode.
            EditText emailInput = UiHelper.inputField(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, activity, "you@example.com (optional)");
            EditText passwordInput = UiHelper.inputField(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD, activity,
                    registerMode ? "At least 8 characters" : "Your password");

            if (registerMode) {
                contentLayout.addView(UiHelper.labeledField(activity, "Full name", nameInput),
                        UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 14));
            }
            contentLayout.addView(UiHelper.labeledField(activity, registerMode ? "Phone number" : "Phone or email", phoneInput),
                    UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 14));
            if (registerMode) {
                contentLayout.addView(UiHelper.labeledField(activity, "Email", emailInput),
                        UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 14));
            }
            contentLayout.addView(UiHelper.labeledField(activity, "Password", passwordInput),
                    UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 6));

            // Starts hidden and empty; showMessage fills it and makes it visible.
            messageView = UiHelper.bodyText(activity, "", 14, -5029586);
            messageView.setVisibility(View.GONE);
            messageView.setBackground(UiHelper.roundedRect(347291950, UiHelper.dp(activity, 12)));
            messageView.setPadding(UiHelper.dp(activity, 14), UiHelper.dp(activity, 10), UiHelper.dp(activity, 14),
                    UiHelper.dp(activity, 10));
            contentLayout.addView(messageView, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 10, 0, 0));

            // Built without a listener because the listener needs the button itself, so it is
            // attached on the next line.
            TextView submit = UiHelper.styledButton(activity, registerMode ? "Create account" : "Sign in", 0, null);
            submit.setOnClickListener(new MultiClickListener(this, submit, nameInput, phoneInput, emailInput, passwordInput));
            contentLayout.addView(submit, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 16, 0, 12));

            // The password-help link appears only on the sign-in form.
            if (!registerMode) {
                TextView forgot = UiHelper.bodyText(activity,
                        "Forgot your password? Message us on WhatsApp and we will help you.", 13.5f, -8754590);
                forgot.setGravity(Gravity.CENTER);
                forgot.setOnClickListener(new HelpLogoutClickListener(this, 0));
                contentLayout.addView(forgot, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 8));
            }

            LinearLayout note = UiHelper.horizontalRow(activity);
            note.setGravity(Gravity.CENTER);
            ImageView lock = new ImageView(activity);
            lock.setImageResource(R.drawable.ic_lock);
            lock.setColorFilter(-8754590);
            note.addView(lock, UiHelper.makeLayoutParams(activity, 14, 14, 0, 0, 6, 0));
            note.addView(UiHelper.bodyText(activity, "Your password is stored encrypted. We never share your details.", 12,
                    -8754590));
            contentLayout.addView(note, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 6, 0, 10));

            // Guest orders placed on this phone
            JSONArray guestOrders = UiHelper.loadOrders();
            // The "Orders on this phone" block is skipped when no orders are stored on the device.
            if (guestOrders.length() > 0) {
                contentLayout.addView(UiHelper.divider(activity));
                contentLayout.addView(UiHelper.titleText(activity, "Orders on this phone", 23),
                        UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 10));
                // Walks from the last stored order to the first, so the last entry is listed
                // first. With three orders the indices run 2, 1, 0.
                for (int i = guestOrders.length() - 1; i >= 0; i--) {
                    JSONObject order = guestOrders.optJSONObject(i);
                    contentLayout.addView(buildMenuRow(R.drawable.ic_bag, order.optString("number"),
                            "Tap to see status and payment", new TokenRunnable(this, order, 0)));
                }
            }
            // Both branches end with the same help block.
            renderHelp();
        }
    }

    // Builds the "My orders" and "Saved pieces" sections inside the given container from the
    // "me" response.
    public final void renderOrders(LinearLayout container, JSONObject me) {
        // optJSONArray gives null for a missing key, and both null and an empty array lead to the
        // placeholder text.
        JSONArray orders = me.optJSONArray("orders");
        container.addView(UiHelper.sectionHeader(activity, null, "My orders", null, null),
                UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 10));
        if (orders == null || orders.length() == 0) {
            container.addView(UiHelper.bodyText(activity, "No orders yet. When you order, you can follow it here.", 14,
                            -8754590),
                    UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 10));
        } else {
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.optJSONObject(i);
                // The title joins the order number and the formatted "total"; the subtitle joins
                // the order and payment status labels.
                container.addView(buildMenuRow(R.drawable.ic_bag,
                        order.optString("number") + " · " + UiHelper.formatPrice(order.optInt("total")),
                        order.optString("status_label") + " · " + order.optString("payment_status_label"),
                        new TokenRunnable(this, order, 1)));
            }
        }

        // Handled the same way as orders: missing or empty shows a hint, otherwise a horizontal
        // product strip.
        JSONArray wishlist = me.optJSONArray("wishlist");
        container.addView(UiHelper.sectionHeader(activity, null, "Saved pieces", null, null),
                UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 22, 0, 12));
        if (wishlist == null || wishlist.length() == 0) {
            container.addView(UiHelper.bodyText(activity, "Tap the heart on any piece to keep it here.", 14, -8754590),
                    UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 10));
        } else {
            // The negative side margins let the strip run past the container's side edges.
            container.addView(UiHelper.horizontalProducts(host, wishlist),
                    UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, -20, 0, -20, 6));
        }

        container.addView(UiHelper.divider(activity));
        // The change-password row always closes the section, even when both lists are empty.
        container.addView(buildMenuRow(R.drawable.ic_lock, "Change password", "Keep your account safe",
                new AccountActionRunnable(this, 12)));
    }

    // ── Help & information ──────────────────────────────────────────────

    public final void renderHelp() {
        // The divider separates this block from whatever the calling branch added before it.
        contentLayout.addView(UiHelper.divider(activity));

        // Subscribe toggle (backed by the "subscribed" preference)
        LinearLayout subscribeCard = UiHelper.horizontalRow(activity);
        subscribeCard.setBackground(UiHelper.gradientFill(-12966880, UiHelper.dp(activity, 20), -9550794));
        subscribeCard.setPadding(UiHelper.dp(activity, 16), UiHelper.dp(activity, 14), UiHelper.dp(activity, 14),
                UiHelper.dp(activity, 14));
        LinearLayout subscribeText = UiHelper.verticalColumn(activity);
        TextView subscribeTitle = UiHelper.titleText(activity, "Be the first to know", 20);
        subscribeTitle.setTextColor(Color.WHITE);
        subscribeText.addView(subscribeTitle);
        subscribeText.addView(UiHelper.bodyText(activity, "New arrivals and offers as a notification. No emails.", 12.5f,
                -855638017));
        subscribeCard.addView(subscribeText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        SwitchCompat subscribeToggle = new SwitchCompat(activity);
        // The switch starts on only when the stored "subscribed" value is exactly "1"; a missing
        // value counts as "0", so it starts off.
        subscribeToggle.setChecked("1".equals(UiHelper.getPref("subscribed", "0")));
        subscribeToggle.setThumbTintList(ColorStateList.valueOf(-2572918));
        // Changes to the switch go to ToggleListener; nothing in this method writes the
        // preference.
        subscribeToggle.setOnCheckedChangeListener(new ToggleListener(0, this));
        subscribeCard.addView(subscribeToggle);
        contentLayout.addView(subscribeCard, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 14));

        // Each help row gets its own AccountActionRunnable code, which decides what tapping the
        // row does.
        contentLayout.addView(buildMenuRow(R.drawable.ic_bell, "Updates",
                "New arrivals and offers, newest first", new AccountActionRunnable(this, 2)));
        contentLayout.addView(buildMenuRow(R.drawable.ic_heart, "Ask NILO",
                "Size, orders, delivery details: NILO does it for you", new AccountActionRunnable(this, 3)));

        contentLayout.addView(UiHelper.titleText(activity, "Help & information", 23),
                UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 18, 0, 10));
        contentLayout.addView(buildMenuRow(R.drawable.ic_ruler, "Size guide", "Find your perfect fit",
                new AccountActionRunnable(this, 4)));
        contentLayout.addView(buildMenuRow(R.drawable.ic_truck, "Delivery & exchange",
                "Delivery times, charges and size exchange", new AccountActionRunnable(this, 5)));
        contentLayout.addView(buildMenuRow(R.drawable.ic_tag, "Questions & answers",
                "Quick answers about ordering", new AccountActionRunnable(this, 6)));
        contentLayout.addView(buildMenuRow(R.drawable.ic_heart, "About Nilo Studio", "Our story",
                new AccountActionRunnable(this, 7)));
        contentLayout.addView(buildMenuRow(R.drawable.ic_phone, "Contact us",
                "+977 9800000000 · WhatsApp", new AccountActionRunnable(this, 9)));
        contentLayout.addView(buildMenuRow(R.drawable.ic_shield, "Privacy policy",
                "How we keep your details safe", new AccountActionRunnable(this, 10)));
        contentLayout.addView(buildMenuRow(R.drawable.ic_tag, "Terms",
                "Orders, payment and exchange terms", new AccountActionRunnable(this, 11)));

        TextView version = UiHelper.bodyText(activity, "Nilo Studio app 3.2 Pro\nOwned and run by Mira Thapa, Kathmandu", 12,
                -8754590);
        version.setGravity(Gravity.CENTER);
        // A centered footer closes the page after the last help row.
        contentLayout.addView(version, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 20, 0, 0));
    }

    /**
     * Builds one tappable row: an icon in a rounded box, a title with an optional subtitle, and a
     * trailing chevron. Tapping anywhere on the row runs the action through RunnableClickListener.
     */
    public final LinearLayout buildMenuRow(int iconRes, String title, String subtitle, Runnable action) {
        LinearLayout row = UiHelper.horizontalRow(activity);
        row.setPadding(UiHelper.dp(activity, 4), UiHelper.dp(activity, 12), UiHelper.dp(activity, 4),
                UiHelper.dp(activity, 12));
        // The transparent rounded base with a ripple gives the row tap feedback without a visible
        // background.
        row.setBackground(UiHelper.rippleOf(UiHelper.roundedRect(Color.TRANSPARENT, UiHelper.dp(activity, 14)), 443434038));

        LinearLayout iconBox = new LinearLayout(activity);
        iconBox.setGravity(Gravity.CENTER);
        iconBox.setBackground(UiHelper.roundedRect(-792100, UiHelper.dp(activity, 14)));
        ImageView icon = new ImageView(activity);
        icon.setImageResource(iconRes);
        icon.setColorFilter(-9550794);
        iconBox.addView(icon, new LinearLayout.LayoutParams(UiHelper.dp(activity, 20), UiHelper.dp(activity, 20)));
        row.addView(iconBox, UiHelper.makeLayoutParams(activity, 42, 42, 0, 0, 14, 0));

        LinearLayout text = UiHelper.verticalColumn(activity);
        text.addView(UiHelper.createLabel(activity, title, 15, -13425889));
        // A null subtitle gives a single-line row.
        if (subtitle != null) text.addView(UiHelper.bodyText(activity, subtitle, 12.5f, -8754590));
        // Weight 1 with zero width makes the text take the leftover width, which pushes the
        // chevron to the end.
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        ImageView chevron = new ImageView(activity);
        chevron.setImageResource(R.drawable.ic_chevron_right);
        chevron.setColorFilter(-8754590);
        row.addView(chevron, UiHelper.makeLayoutParams(activity, 18, 18, 8, 0, 0, 0));
        row.setOnClickListener(new RunnableClickListener(action, 1));
        return row;
    }

    /**
     * A selected tab gets a filled pill and light text; an unselected tab has no background, so
     * the toggle's own background shows through.
     */
    public final TextView authToggleTab(String text, boolean selected, Runnable action) {
        TextView tab = UiHelper.createLabel(activity, text, 14, selected ? -1 : -13425889);
        tab.setGravity(Gravity.CENTER);
        tab.setBackground(selected ? UiHelper.roundedRect(-9550794, UiHelper.dp(activity, 20)) : null);
        tab.setOnClickListener(new RunnableClickListener(action, 0));
        return tab;
    }

    /**
     * Writes into the box made by the last logged-out render. messageView is null until such a render
     * has run.
     */
    public final void showMessage(String text) {
        messageView.setText(text);
        messageView.setVisibility(View.VISIBLE);
    }
}
