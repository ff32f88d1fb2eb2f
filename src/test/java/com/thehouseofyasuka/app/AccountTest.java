/*
 * Robolectric tests for the account tab, driven through MainActivity and a backend that the tests
 * also call directly through AppHarness.api. They cover sign-in and sign-up forms, the signed-in
 * page and its cached copy, avatars, password change, sign-out, 401 handling, the notification
 * switch and the help rows. Each test starts the app with AppHarness.start, sometimes seeds prefs
 * through UiHelper.prefs, and finds views by exact visible text, content description or hint with
 * the private helpers at the end. The looper is paused, so each tap or change is followed by
 * settle or a waitFor poll before the screen is checked.
 */
package com.thehouseofyasuka.app;

import static com.thehouseofyasuka.app.AppHarness.api;
import static com.thehouseofyasuka.app.AppHarness.find;
import static com.thehouseofyasuka.app.AppHarness.resId;
import static com.thehouseofyasuka.app.AppHarness.screen;
import static com.thehouseofyasuka.app.AppHarness.settle;
import static com.thehouseofyasuka.app.AppHarness.toasts;
import static com.thehouseofyasuka.app.AppHarness.top;
import static com.thehouseofyasuka.app.AppHarness.waitFor;
import static com.thehouseofyasuka.app.AppHarness.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.shop.AccountPage;
import app.shop.ActivityScreen;
import app.shop.ApiClient;
import app.shop.ChatSheet;
import app.shop.HomePageView;
import app.shop.JsonCallback;
import app.shop.OrderDetailPage;
import app.shop.Page;
import app.shop.UiHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The account tab and the "Be the first to know" switch. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountTest {
    /**
     * A shared harness rule wraps every test in this class.
     */
    @Rule
    public final TestRule finishAppWork = AppHarness.FINISH_APP_WORK;

    // ---------------------------------------------------------------- the two jobs

    @Test
    public void signingIn() throws Exception {
        // The tab opens on the sign-in form; the full name field appears only after switching to
        // account creation, and the links switch both ways.
        MainActivity activity = openAccount();
        assertNotNull(exact(screen(activity), "Welcome back"));
        assertNull(exact(screen(activity), "Full name"));
        tap(exact(screen(activity), "Create account"));
        assertNotNull(exact(screen(activity), "Create your account"));
        assertNotNull(exact(screen(activity), "Full name"));
        tap(exact(screen(activity), "Sign in"));
        assertNotNull(exact(screen(activity), "Welcome back"));

        // Create account: token and user stored, signed-in page shown.
        tap(exact(screen(activity), "Create account"));
        // Fields are found by their hint text, so changing a hint breaks these lookups.
        type(activity, "Your full name", "Asha Gurung");
        type(activity, "98XXXXXXXX", "9761230001");
        type(activity, "you@example.com (optional)", "asha.account@example.com");
        type(activity, "At least 8 characters", "lotus-garden");
        // exact compares the whole text case-sensitively, which tells the upper-case submit button
        // apart from the mode link with the same words.
        tap(exact(screen(activity), "CREATE ACCOUNT"));
        // The request runs off the looper, so the test waits for the greeting instead of checking
        // at once.
        waitForText(screen(activity), "Namaste, Asha");
        // Kept so the later sign-in can be shown to issue a different token.
        String firstToken = UiHelper.prefs.getString("token", null);
        assertNotNull(firstToken);
        assertEquals("9761230001", UiHelper.loadUser().getString("phone"));
        assertNotNull(find(screen(activity), "9761230001 · asha.account@example.com"));

        // Signed out outside the page: it shows the sign-in form when shown again.
        UiHelper.prefs.edit().remove("token").remove("user").commit();
        // showTab keeps the built page and calls onShown, so this checks that the page reads the
        // cleared prefs when shown again.
        activity.showTab("user");
        tap(exact(screen(activity), "Sign in"));
        type(activity, "Phone or email", "9761230001");
        type(activity, "Your password", "wrong-password");
        tap(exact(screen(activity), "SIGN IN"));
        // A wrong password leaves the token unset and the form in place.
        waitForText(screen(activity), "That password is not right. Please try again.");
        assertNull(UiHelper.prefs.getString("token", null));
        assertNotNull(exact(screen(activity), "SIGN IN"));

        type(activity, "Your password", "lotus-garden");
        tap(exact(screen(activity), "SIGN IN"));
        waitForText(screen(activity), "Namaste, Asha");
        assertNotNull(UiHelper.prefs.getString("token", null));
        // A fresh sign-in gives a token different from the one issued at registration.
        assertFalse(firstToken.equals(UiHelper.prefs.getString("token", null)));
        assertEquals("Asha Gurung", UiHelper.loadUser().getString("name"));
    }

    @Test
    public void signedInPage() throws Exception {
        // Server state is prepared directly through the API before the app starts: an account, one
        // wishlisted product and one order.
        JSONObject session = api("POST", "auth/register", new JSONObject().put("name", "Mina Rai").put("phone", "9761230002")
                .put("email", "mina.account@example.com").put("password", "juniper-tree"), null);
        String token = session.getString("token");
        api("POST", "wishlist/linen-wrap-dress", new JSONObject(), token);
        String number = placeOrder(token).getString("number");

        MainActivity activity = AppHarness.start();
        // A made-up order row marks what was drawn from the cache, so its later absence proves the
        // fresh reply replaced it.
        JSONObject cached = new JSONObject().put("orders", new JSONArray().put(new JSONObject().put("number", "ORD-CACHED")
                .put("token", "x").put("total", 100))).put("wishlist", new JSONArray());
        UiHelper.prefs.edit().putString("token", token).putString("user", session.getJSONObject("user").toString())
                .putString("cache_me", cached.toString()).commit();
        // Child 4 is the user tab, following TAB_NAMES order.
        activity.tabBar.getChildAt(4).performClick();
        // The cached copy shows before the reply.
        assertNotNull(find(screen(activity), "ORD-CACHED"));
        assertNotNull(exact(screen(activity), "Namaste, Mina"));
        assertNotNull(exact(screen(activity), "9761230002 · mina.account@example.com"));
        // Waits for the real order row; the cached row must then be gone.
        waitForText(screen(activity), number + " · ");
        assertNull(find(screen(activity), "ORD-CACHED"));
        assertNotNull(find(screen(activity), "Linen Wrap Dress"));
        // Stored under cache_me and read back with loadCache("me"), now holding the server's
        // order.
        assertEquals(number, UiHelper.loadCache("me").getJSONArray("orders").getJSONObject(0).getString("number"));
        // Tapping an order row pushes an OrderDetailPage for it onto the user stack.
        tap(find(screen(activity), number + " · "));
        assertEquals(number, ((OrderDetailPage) top(activity, "user")).order.getString("number"));
        activity.handleBack();
        // Runs the slide-out before the next taps.
        settle();

        // Any of the 16 looks, saved on the server.
        tap(byDescription(screen(activity), "Your avatar. Tap to change."));
        // The latest dialog is the avatar picker the tap opened.
        Dialog picker = ShadowDialog.getLatestDialog();
        // images counts described views whose parent is clickable, which here are the look tiles.
        assertEquals(16, images(picker.getWindow().getDecorView()));
        tap(byDescription(picker.getWindow().getDecorView(), "Crown"));
        // A signed-in pick closes the picker before the server reply arrives.
        assertFalse(picker.isShowing());
        waitForText(toasts(activity), "Your avatar is updated.");
        assertEquals("crown", UiHelper.loadUser().getString("avatar"));
        assertEquals("crown", UiHelper.currentAvatar());
        // The header avatar now shows the drawable for the chosen look.
        assertEquals(UiHelper.avatarResId(activity, "crown"), resId(byDescription(screen(activity), "Your avatar. Tap to change.")));

        // Change password: too short, wrong current password, then done.
        tap(exact(screen(activity), "Change password"));
        Dialog sheet = ShadowDialog.getLatestDialog();
        View panel = sheet.getWindow().getDecorView();
        // The sheet's fields live in the dialog's decor view, not in the activity screen.
        editText(panel, "Current password").setText("wrong-one");
        editText(panel, "New password (8+ characters)").setText("short");
        tap(exact(panel, "UPDATE PASSWORD"));
        // The length check runs locally, so its message is there right away without waiting.
        assertNotNull(exact(panel, "Please use at least 8 characters."));
        editText(panel, "New password (8+ characters)").setText("cedar-forest");
        tap(exact(panel, "UPDATE PASSWORD"));
        // The server's rejection keeps the sheet open for another try.
        waitForText(panel, "Your current password is not right.");
        assertTrue(sheet.isShowing());
        editText(panel, "Current password").setText("juniper-tree");
        tap(exact(panel, "UPDATE PASSWORD"));
        waitForText(toasts(activity), "Your password is updated.");
        assertFalse(sheet.isShowing());
        // Confirms the change by signing in directly with the new password.
        assertTrue(api("POST", "auth/login", new JSONObject().put("login", "9761230002").put("password", "cedar-forest"), null).has("token"));

        // Sign out.
        tap(exact(screen(activity), "SIGN OUT"));
        waitForText(toasts(activity), "Signed out.");
        assertNull(UiHelper.prefs.getString("token", null));
        assertNull(UiHelper.prefs.getString("user", null));
        // Sign-out clears token, user and the cached account data.
        assertNull(UiHelper.prefs.getString("cache_me", null));
        assertNotNull(exact(screen(activity), "Welcome back"));
    }

    // ---------------------------------------------------------------- the rules they rest on

    @Test
    public void signInFieldChecks() {
        MainActivity activity = openAccount();
        // Submitting empty shows the first failing field's message; each fix reveals the next
        // check.
        tap(exact(screen(activity), "SIGN IN"));
        assertNotNull(exact(screen(activity), "Please enter your phone or email."));
        type(activity, "Phone or email", "9761230003");
        tap(exact(screen(activity), "SIGN IN"));
        assertNotNull(exact(screen(activity), "Please enter your password."));

        tap(exact(screen(activity), "Create account"));
        // A single letter counts as too short for a full name.
        type(activity, "Your full name", "A");
        tap(exact(screen(activity), "CREATE ACCOUNT"));
        assertNotNull(exact(screen(activity), "Please write your full name."));
        type(activity, "Your full name", "Anu Tamang");
        tap(exact(screen(activity), "CREATE ACCOUNT"));
        assertNotNull(exact(screen(activity), "Please enter your phone number."));
        type(activity, "98XXXXXXXX", "9761230003");
        // Seven characters, one short of the eight required.
        type(activity, "At least 8 characters", "seven77");
        tap(exact(screen(activity), "CREATE ACCOUNT"));
        assertNotNull(exact(screen(activity), "Please use a password of at least 8 characters."));
        // Nothing was sent.
        assertNotNull(exact(screen(activity), "CREATE ACCOUNT"));
        // authInFlight staying false shows no request was started.
        assertFalse(((AccountPage) activity.stackFor("user").get(0)).authInFlight);
    }

    @Test
    public void unauthorizedSignsOut() throws Exception {
        MainActivity activity = AppHarness.start();
        // A stored user with an invalid token stands for an expired session.
        String user = new JSONObject().put("name", "Old Session").put("phone", "9761230004").toString();
        UiHelper.prefs.edit().putString("token", "expired").putString("user", user).putString("cache_me", "{}").commit();
        // A 401 on an auth/ path keeps the token.
        Object[] reply = new Object[1];
        // A one-element array lets the callback record the status for the waitFor lambda.
        ApiClient.post("auth/logout", new JSONObject(), callback(reply));
        waitFor(() -> reply[0] != null);
        assertEquals(401, reply[0]);
        assertEquals("expired", UiHelper.prefs.getString("token", null));
        // Anywhere else it clears token, user and the cached me.
        reply[0] = null;
        // me is not an auth/ path, so its 401 clears the session.
        ApiClient.get("me", callback(reply));
        waitFor(() -> reply[0] != null);
        assertEquals(401, reply[0]);
        assertNull(UiHelper.prefs.getString("token", null));
        assertNull(UiHelper.prefs.getString("user", null));
        assertNull(UiHelper.prefs.getString("cache_me", null));

        // On the account page: the orders section shows the message, and its retry shows the sign-in form.
        activity.tabBar.getChildAt(4).performClick();
        // Going home and back re-shows the kept account page with the reseeded expired session, so
        // it first draws the signed-in header and then fails.
        activity.tabBar.getChildAt(0).performClick();
        UiHelper.prefs.edit().putString("token", "expired").putString("user", user).commit();
        activity.tabBar.getChildAt(4).performClick();
        assertNotNull(exact(screen(activity), "Namaste, Old"));
        // The 401 on the page's request clears the token again.
        waitForText(screen(activity), "Please sign in again.");
        assertNull(UiHelper.prefs.getString("token", null));
        tap(exact(screen(activity), "TRY AGAIN"));
        assertNotNull(exact(screen(activity), "Welcome back"));
    }

    @Test
    public void cachedPageStaysOfflineButNotOnceTheSessionEnds() throws Exception {
        // An account with no email, used only to place an order against.
        JSONObject session = api("POST", "auth/register", new JSONObject().put("name", "Tara Lama").put("phone", "9761230005")
                .put("password", "birch-grove"), null);
        String token = session.getString("token");
        // Order rows read "<number> · ", so the prefix finds this order's row.
        String order = placeOrder(token).getString("number") + " · ";
        MainActivity activity = AppHarness.start();
        UiHelper.prefs.edit().putString("token", token).putString("user", session.getJSONObject("user").toString()).commit();
        activity.tabBar.getChildAt(4).performClick();
        waitForText(screen(activity), order);
        AccountPage page = (AccountPage) top(activity, "user");
        // Saved and restored in finally, so later steps and tests reach the server even if an
        // assertion fails.
        String online = ApiClient.serverRoot;
        try {
            // Offline: the drawn copy stays.
            ApiClient.serverRoot = AppHarness.offlineRoot();
            // An offline failure keeps what was drawn and shows no retry.
            pull(page);
            assertNotNull(find(screen(activity), order));
            assertNull(find(screen(activity), "TRY AGAIN"));
        } finally {
            ApiClient.serverRoot = online;
        }
        // The session ends on the server: the copy gives way to the message, whose retry shows the sign-in form.
        api("POST", "auth/logout", new JSONObject(), token, 200);
        // After the server ends the session, the next pull gets a 401 and swaps the rows for the
        // sign-in message.
        pull(page);
        assertNotNull(find(screen(activity), "Please sign in again."));
        assertNull(find(screen(activity), order));
        tap(exact(screen(activity), "TRY AGAIN"));
        assertNotNull(exact(screen(activity), "Welcome back"));
    }

    @Test
    public void currentAvatarFallsBackToAFreeLook() throws Exception {
        AppHarness.start();
        // With no prefs at all, the fallback look is dress.
        assertEquals("dress", UiHelper.currentAvatar());
        UiHelper.setPref("avatar", "moon");
        assertEquals("moon", UiHelper.currentAvatar());
        // A signed-out pref naming crown is ignored while moon is kept, yet the stored user's
        // avatar is used even when it is crown.
        UiHelper.setPref("avatar", "crown");
        assertEquals("dress", UiHelper.currentAvatar());
        UiHelper.prefs.edit().putString("user", new JSONObject().put("avatar", "crown").toString()).commit();
        assertEquals("crown", UiHelper.currentAvatar());
    }

    @Test
    public void signedOutPickerOffersTheFreeLooks() {
        MainActivity activity = openAccount();
        tap(exact(screen(activity), "Create account"));
        // The CHANGE link on the create-account form opens the picker while signed out.
        tap(exact(screen(activity), "CHANGE"));
        Dialog picker = ShadowDialog.getLatestDialog();
        View sheet = picker.getWindow().getDecorView();
        assertEquals(16, images(sheet));
        assertNotNull(exact(sheet, "4 free looks. Create a free account to unlock 12 more."));
        // A locked look keeps the picker open, shows a toast and changes nothing.
        tap(byDescription(sheet, "Crown"));
        assertTrue(picker.isShowing());
        assertNotNull(find(toasts(activity), "Create a free account to unlock this look."));
        assertEquals("dress", UiHelper.currentAvatar());
        // A free look is saved to the avatar pref and closes the picker.
        tap(byDescription(sheet, "Moon"));
        assertFalse(picker.isShowing());
        assertEquals("moon", UiHelper.getPref("avatar", null));
        assertEquals("moon", UiHelper.currentAvatar());
        ViewGroup row = (ViewGroup) exact(screen(activity), "CHANGE").getParent();
        // The first child of the CHANGE row is the avatar image, redrawn with the new look.
        assertEquals(UiHelper.avatarResId(activity, "moon"), resId(row.getChildAt(0)));
    }

    @Test
    public void ordersOnThisPhoneOpenEachOrder() throws Exception {
        // A null token places guest orders, whose replies carry the number and token the phone
        // keeps.
        JSONObject first = placeOrder(null), second = placeOrder(null);
        MainActivity activity = AppHarness.start();
        // Stored oldest first in the orders pref; the page is expected to list them newest first.
        UiHelper.prefs.edit().putString("orders", new JSONArray().put(new JSONObject().put("number", first.get("number"))
                .put("token", first.get("token"))).put(new JSONObject().put("number", second.get("number"))
                .put("token", second.get("token"))).toString()).commit();
        activity.tabBar.getChildAt(4).performClick();
        settle();
        View rows = exact(screen(activity), "Orders on this phone");
        assertNotNull(rows);
        // Newest first.
        assertTrue(AppHarness.texts(screen(activity)).indexOf(second.getString("number"))
                < AppHarness.texts(screen(activity)).indexOf(first.getString("number")));
        for (JSONObject o : new JSONObject[] {first, second}) {
            // Each tap pushes an OrderDetailPage carrying the row's number and token, which then
            // fetches the order.
            tap(exact(screen(activity), o.getString("number")));
            List<Page> stack = activity.stackFor("user");
            OrderDetailPage page = (OrderDetailPage) stack.get(stack.size() - 1);
            assertEquals(o.getString("number"), page.orderNumber);
            assertEquals(o.getString("token"), page.token);
            waitFor(() -> page.order != null);
            assertEquals(o.getString("number"), page.order.getString("number"));
            activity.handleBack();
            settle();
        }
    }

    @Test
    public void beTheFirstToKnowSwitch() {
        MainActivity activity = openAccount();
        AccountPage page = (AccountPage) activity.stackFor("user").get(0);
        ShadowActivity shadow = shadowOf(activity);

        // On: asks for the permission; granted subscribes and fetches the newest update id.
        toggle(activity).setChecked(true);
        settle();
        // Robolectric records the request instead of showing a dialog.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        // A grant stores subscribed as "1", toasts, and fetches the newest update id.
        answer(activity, request, PackageManager.PERMISSION_GRANTED);
        assertEquals("1", UiHelper.getPref("subscribed", "0"));
        assertNotNull(find(toasts(activity), "Subscribed. We'll tell you about new pieces and offers."));
        waitFor(() -> UiHelper.getPref("last_update", null) != null);
        // renderContent redraws from the prefs, proving the switch state was saved and not only
        // drawn.
        page.renderContent();
        assertTrue(toggle(activity).isChecked());

        // Off unsubscribes.
        toggle(activity).setChecked(false);
        settle();
        assertEquals("0", UiHelper.getPref("subscribed", null));
        assertNotNull(find(toasts(activity), "Notifications are off."));
        page.renderContent();
        assertFalse(toggle(activity).isChecked());
        for (int i = 0; i < 3; i++) settle(); // the toast goes

        // Denied: unchecked again, still unsubscribed, one toast only.
        toggle(activity).setChecked(true);
        settle();
        request = shadow.getLastRequestedPermission();
        answer(activity, request, PackageManager.PERMISSION_DENIED);
        assertFalse(toggle(activity).isChecked());
        assertEquals("0", UiHelper.getPref("subscribed", null));
        assertNotNull(find(toasts(activity), "Allow notifications in your phone settings to get updates."));
        assertNull(find(toasts(activity), "Notifications are off."));
        // The pending switch is cleared once the answer has been handled.
        assertNull(activity.pendingNotificationToggle);

        // Already granted: subscribes at once, nothing asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        toggle(activity).setChecked(true);
        settle();
        // The same request object proves nothing new was asked once the permission was granted.
        assertSame(request, shadow.getLastRequestedPermission());
        assertEquals("1", UiHelper.getPref("subscribed", null));
    }

    @Test
    public void subscribedStartPostsWhatArrived() throws Exception {
        // Granted up front, so subscribing needs no permission answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = openAccount();
        toggle(activity).setChecked(true);
        // Subscribing sets the baseline and posts nothing.
        waitFor(() -> UiHelper.getPref("last_update", null) != null);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(manager).size());

        // The baseline is moved back to 1, so a fresh start finds the two items after it.
        UiHelper.setPref("last_update", "1");
        JSONArray newer = api("GET", "updates?after=1", null, null).getJSONArray("updates");
        assertEquals(2, newer.length());
        // The second start runs Updates.check, which posts what arrived since the baseline.
        AppHarness.start();
        waitFor(() -> shadowOf(manager).size() == 2);
        Set<String> titles = new HashSet<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            titles.add(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            // Each notification's channel must exist, which post creates on API 26 and later.
            assertNotNull(manager.getNotificationChannel(n.getChannelId()));
            // Tapping either notification opens MainActivity.
            assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        assertEquals(new HashSet<>(Arrays.asList(newer.getJSONObject(0).getString("title"), newer.getJSONObject(1).getString("title"))), titles);
        // The stored baseline becomes the first returned item's id.
        assertEquals(newer.getJSONObject(0).getString("id"), UiHelper.getPref("last_update", null));
    }

    @Test
    public void unsubscribedStartPostsNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AppHarness.start();
        // Unsubscribed with a baseline of 1: the next start must ask for nothing.
        UiHelper.setPref("subscribed", "0");
        UiHelper.setPref("last_update", "1");
        AppHarness.start();
        // A later request's reply: the start's check, had it been sent first, would have arrived too.
        Object[] reply = new Object[1];
        ApiClient.get("updates?after=0", callback(reply));
        waitFor(() -> reply[0] != null);
        // No notification was posted and the baseline is untouched.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).size());
        assertEquals("1", UiHelper.getPref("last_update", null));
    }

    @Test
    public void helpRowsOpenTheirPages() {
        MainActivity activity = openAccount();
        // Pairs of row label and the page name the pushed HomePageView must carry.
        String[][] rows = {{"Size guide", "size-guide"}, {"Delivery & exchange", "delivery-returns"},
                {"Questions & answers", "faq"}, {"About Nilo Studio", "about"}, {"Contact us", "contact"},
                {"Privacy policy", "privacy"}, {"Terms", "terms"}};
        for (String[] row : rows) {
            tap(exact(screen(activity), row[0]));
            Page top = top(activity, "user");
            assertTrue(row[0], top instanceof HomePageView);
            assertEquals(row[1], ((HomePageView) top).pageName);
            activity.handleBack();
            settle();
        }
        // The Updates row opens the activity screen on tab 1.
        tap(exact(screen(activity), "Updates"));
        assertTrue(top(activity, "user") instanceof ActivityScreen);
        assertEquals(1, ((ActivityScreen) top(activity, "user")).tab);
        activity.handleBack();
        settle();
        // Back returns to the account page at the stack's root.
        assertSame(activity.stackFor("user").get(0), top(activity, "user"));

        tap(exact(screen(activity), "Ask NILO"));
        // The chat sheet is bound to this activity and shown.
        assertNotNull(ChatSheet.instance);
        assertSame(activity, ChatSheet.instance.activity);
        assertTrue(ChatSheet.instance.dialog.isShowing());
        // Dismissed so no dialog stays open after the test.
        ChatSheet.instance.dialog.dismiss();
    }

    // ---------------------------------------------------------------- helpers

    private static MainActivity openAccount() {
        // Starts the app, taps the user tab and lets the page settle.
        MainActivity activity = AppHarness.start();
        activity.tabBar.getChildAt(4).performClick();
        settle();
        return activity;
    }

    private static SwitchCompat toggle(MainActivity activity) {
        List<View> all = new ArrayList<>();
        collect(screen(activity), all);
        // Returns the first visible SwitchCompat in the screen.
        for (View v : all) if (v instanceof SwitchCompat) return (SwitchCompat) v;
        throw new AssertionError("no switch");
    }

    private static void answer(MainActivity activity, ShadowActivity.PermissionsRequest request, int result) {
        // Delivers the permission result to the activity the way the system would, then settles.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
        settle();
    }

    /** The first visible TextView whose whole text is the given one. */
    private static TextView exact(View root, String text) {
        List<View> all = new ArrayList<>();
        collect(root, all);
        // Returns null when nothing matches, unlike byDescription and editText, which throw.
        for (View v : all) if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        return null;
    }

    private static View byDescription(View root, String description) {
        List<View> all = new ArrayList<>();
        collect(root, all);
        // String.valueOf turns a missing description into "null", so such views never match a real
        // one.
        for (View v : all) if (description.contentEquals(String.valueOf(v.getContentDescription()))) return v;
        throw new AssertionError("nothing described as " + description);
    }

    private static int images(View root) {
        List<View> all = new ArrayList<>();
        collect(root, all);
        int n = 0;
        // A tile counts when it has a description and a parent with a click listener, e.g. the 16
        // look tiles of the picker.
        for (View v : all) if (v.getContentDescription() != null && v.getParent() instanceof View && ((View) v.getParent()).hasOnClickListeners()) n++;
        return n;
    }

    private static EditText editText(View root, String hint) {
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) if (v instanceof EditText && hint.contentEquals(((EditText) v).getHint())) return (EditText) v;
        throw new AssertionError("no field " + hint);
    }

    private static void type(MainActivity activity, String hint, String text) {
        editText(screen(activity), hint).setText(text);
    }

    private static void collect(View v, List<View> out) {
        // Invisible and gone views are skipped along with their subtrees, so lookups only see what
        // is shown.
        if (v.getVisibility() != View.VISIBLE) return;
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static void tap(View v) {
        assertNotNull(v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    private static void pull(AccountPage page) {
        // Set first, so waitFor waits for the reload to turn refreshing off.
        page.refreshLayout.setRefreshing(true);
        page.reload();
        waitFor(() -> !page.refreshLayout.isRefreshing());
    }

    private static JsonCallback callback(Object[] reply) {
        return new JsonCallback() {
            // Records 200 on success and the status code on failure, so tests can assert either.
            @Override public void onSuccess(JSONObject data) { reply[0] = 200; }
            @Override public void onError(String message, int statusCode) { reply[0] = statusCode; }
        };
    }

    private static JSONObject placeOrder(String token) throws Exception {
        // A one-item order for a single buyer; passing a token ties it to that account, null makes
        // it a guest order.
        JSONObject body = new JSONObject().put("items", new JSONArray().put(new JSONObject().put("id", 104).put("size", "M").put("qty", 1)))
                .put("name", "Guest Buyer").put("phone", "9761230009").put("zone", "valley").put("city", "Lalitpur")
                .put("address", "Jhamsikhel, near the school").put("payment", "qr");
        // Returns the reply's order object, read for its number and token.
        return api("POST", "checkout", body, token).getJSONObject("order");
    }
}
