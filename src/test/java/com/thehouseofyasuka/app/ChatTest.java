package com.thehouseofyasuka.app;

import static com.thehouseofyasuka.app.AppHarness.api;
import static com.thehouseofyasuka.app.AppHarness.click;
import static com.thehouseofyasuka.app.AppHarness.find;
import static com.thehouseofyasuka.app.AppHarness.screen;
import static com.thehouseofyasuka.app.AppHarness.settle;
import static com.thehouseofyasuka.app.AppHarness.texts;
import static com.thehouseofyasuka.app.AppHarness.top;
import static com.thehouseofyasuka.app.AppHarness.waitFor;
import static com.thehouseofyasuka.app.AppHarness.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.shop.ApiClient;
import app.shop.ChatSheet;
import app.shop.CheckoutPage;
import app.shop.OrderDetailPage;
import app.shop.ProductPage;
import app.shop.UiHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatTest {
    @Rule
    public final TestRule finishAppWork = AppHarness.FINISH_APP_WORK;

    private static View sheet() {
        return ChatSheet.instance.dialog.getWindow().getDecorView();
    }

    private static View described(View root, String description) {
        if (description.contentEquals(String.valueOf(root.getContentDescription()))) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = described(((ViewGroup) root).getChildAt(i), description);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The last view under root that shows exactly the text (the newest in the conversation). */
    private static View last(View root, String text) {
        View found = root instanceof TextView && ((TextView) root).getText().toString().equals(text) ? root : null;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = last(((ViewGroup) root).getChildAt(i), text);
                if (v != null) found = v;
            }
        }
        return found;
    }

    private static List<String> chips(ChatSheet chat) {
        return texts(chat.chipRow);
    }

    private static void back(MainActivity a) {
        a.getOnBackPressedDispatcher().onBackPressed();
        settle();
    }

    private static void type(ChatSheet chat, String text) {
        chat.inputField.setText(text);
        described(sheet(), "Send").performClick();
    }

    private static void answer(ChatSheet chat, String... lines) {
        for (String line : lines) chat.handleUserInput(line);
    }

    /** Places an order on the stand-in as another phone would, and returns its {number, token}. */
    private static JSONObject placeOrder() throws Exception {
        JSONObject body = new JSONObject().put("name", "Chat Tester").put("phone", "9800001212").put("zone", "valley")
                .put("city", "Kathmandu").put("address", "Thamel Marg 12").put("payment", "qr")
                .put("items", new JSONArray().put(new JSONObject().put("id", 104).put("size", "S").put("qty", 1)));
        JSONObject order = api("POST", "checkout", body, null).getJSONObject("order");
        return new JSONObject().put("number", order.getString("number")).put("token", order.getString("token"));
    }

    @Test
    public void serverReplyShowsCardsLinksAndChips() throws Exception {
        MainActivity a = AppHarness.start();
        // A speech recognizer on the phone, so the mic is offered.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "speech.example";
        recognizer.activityInfo.name = "speech.example.Recognize";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        waitForText(screen(a), "ASK BOA");
        View ask = find(screen(a), "ASK BOA");
        while (!ask.hasOnClickListeners()) ask = (View) ask.getParent();
        ask.performClick();
        ChatSheet chat = ChatSheet.instance;
        assertTrue(chat.dialog.isShowing());
        // Typing dots until the opening reply (an empty q) arrives.
        assertNotNull(chat.typingIndicator);
        assertEquals(3, chat.typingIndicator.getChildCount());
        waitFor(() -> chat.typingIndicator == null && find(sheet(), "Namaste!") != null);
        assertNotNull(find(chat.messageList, "+ ADD TO BAG"));
        // The reply's chips are routed like typed text: "Find my size" is answered on the phone.
        click(chat.chipRow, "Find my size");
        assertNotNull(find(chat.messageList, "Tell me your bust in inches"));
        assertEquals(Arrays.asList("Bust 32", "Bust 34", "Bust 36", "Bust 38"), chips(chat));
        // When the keyboard leaves less room, the sheet fits what is left, 16dp short of it.
        View sheetRoot = (View) chat.scrollView.getParent();
        View coordinator = (View) sheetRoot.getParent().getParent();
        coordinator.layout(0, 0, coordinator.getWidth(), 300);
        assertEquals(300 - UiHelper.dp(a, 16), sheetRoot.getLayoutParams().height);

        // The keyboard's send key: a reply naming a size, cards whose "+ ADD TO BAG" uses it.
        chat.inputField.setText("linen dress in size m");
        chat.inputField.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("", chat.inputField.getText().toString());
        assertNotNull(chat.typingIndicator);
        waitForText(chat.messageList, "in size M:");
        ViewGroup card = (ViewGroup) last(chat.messageList, "Linen Wrap Dress").getParent();
        click(card, "+ ADD TO BAG");
        JSONArray bag = UiHelper.loadBag();
        assertEquals(1, bag.length());
        assertEquals("M", bag.optJSONObject(0).optString("size"));
        assertNotNull(find(chat.messageList, "Added Linen Wrap Dress (size M) to your bag. You now have 1 piece in your bag."));
        assertEquals(Arrays.asList("Checkout", "Show my bag", "What's new?"), chips(chat));

        // A card opens its product over the tab the chat was opened on; back returns there.
        card.performClick();
        settle();
        assertFalse(chat.dialog.isShowing());
        assertEquals("linen-wrap-dress", ((ProductPage) top(a)).slug);
        back(a);
        assertEquals(1, a.stackFor("home").size());

        // Opened again, the same conversation is there. A link pill leaves for the bag tab.
        click(screen(a), "ASK BOA");
        assertTrue(chat.dialog.isShowing());
        assertNotNull(find(chat.messageList, "Added Linen Wrap Dress"));
        click(chat.messageList, "Open my bag");
        assertFalse(chat.dialog.isShowing());
        assertEquals("bag", a.currentTab);
        back(a);
        assertEquals("home", a.currentTab);

        // The mic: the recognised text is sent as typed. A reply without chips gets the default ones.
        click(screen(a), "ASK BOA");
        described(sheet(), "Speak").performClick();
        ShadowActivity.IntentForResult speech = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("Can I talk to a person")));
        shadowOf(a).receiveResult(speech.intent, Activity.RESULT_OK, heard);
        waitForText(chat.messageList, "Our team replies");
        assertNotNull(find(chat.messageList, "Can I talk to a person"));
        assertEquals(Arrays.asList(ChatSheet.defaultChips), chips(chat));
        // A WhatsApp pill goes straight out, leaving the sheet open.
        shadowOf(a).clearNextStartedActivities();
        click(chat.messageList, "WhatsApp us");
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("https://wa.me/"));
        assertTrue(chat.dialog.isShowing());

        // A failed request shows the offline bubble and lets the next message through.
        String root = ApiClient.serverRoot;
        ApiClient.serverRoot = root + "/gone";
        try {
            type(chat, "Something in silk");
            waitForText(chat.messageList, "I couldn't reach the shop just now.");
            assertNull(chat.typingIndicator);
            assertFalse(chat.busy);
        } finally {
            ApiClient.serverRoot = root;
        }

        // NEW starts over with a fresh opening reply; close closes.
        click(sheet(), "NEW");
        waitFor(() -> find(chat.messageList, "Namaste!") != null && chat.typingIndicator == null);
        assertNull(find(chat.messageList, "Can I talk to a person"));
        assertEquals(1, new JSONArray(UiHelper.getPref("hoy_chat", "[]")).length());
        described(sheet(), "Close").performClick();
        settle();
        assertFalse(chat.dialog.isShowing());
    }

    @Test
    public void phoneAnswersBagOrdersCheckoutAndAccount() throws Exception {
        MainActivity a = AppHarness.start();
        // On this phone: 40 earlier messages, two lines in the bag and four orders placed.
        JSONArray history = new JSONArray();
        for (int i = 0; i < 40; i++) history.put(new JSONObject().put("m", i % 2 == 0).put("t", "Earlier message " + i));
        UiHelper.setPref("hoy_chat", history.toString());
        UiHelper.saveBag(new JSONArray()
                .put(new JSONObject().put("id", 101).put("slug", "linen-wrap-dress").put("name", "Linen Wrap Dress").put("price", 3200).put("size", "M").put("qty", 2))
                .put(new JSONObject().put("id", 106).put("slug", "satin-camisole").put("name", "Satin Camisole").put("price", 1200).put("size", "Free")));
        JSONArray orders = new JSONArray();
        for (int i = 0; i < 4; i++) orders.put(placeOrder());
        UiHelper.prefs.edit().putString("orders", orders.toString()).commit();

        // The saved conversation comes back, with the default chips and no new request.
        waitForText(screen(a), "ASK BOA");
        click(screen(a), "ASK BOA");
        ChatSheet chat = ChatSheet.instance;
        assertNotNull(find(chat.messageList, "Earlier message 0"));
        assertNotNull(find(chat.messageList, "Earlier message 39"));
        assertNull(chat.typingIndicator);
        assertEquals(Arrays.asList(ChatSheet.defaultChips), chips(chat));

        // "Show my bag": lines and subtotal; the history keeps the last 40 messages.
        click(chat.chipRow, "Show my bag");
        assertNotNull(last(chat.messageList, "In your bag:\n• Linen Wrap Dress (M) × 2  Rs. 6,400\n"
                + "• Satin Camisole (Free) × 1  Rs. 1,200\nSubtotal: Rs. 7,600. Delivery is added at checkout."));
        JSONArray stored = new JSONArray(UiHelper.getPref("hoy_chat", "[]"));
        assertEquals(40, stored.length());
        assertEquals("Earlier message 2", stored.getJSONObject(0).getString("t"));
        assertEquals("Show my bag", stored.getJSONObject(38).getString("t"));
        assertNotNull(find(chat.messageList, "Go to checkout"));
        click(chat.messageList, "Open my bag");
        assertFalse(chat.dialog.isShowing());
        assertEquals("bag", a.currentTab);
        back(a);
        assertEquals("home", a.currentTab);

        // "Track my order": the three newest stored orders, each with its own open button.
        click(screen(a), "ASK BOA");
        type(chat, "Track my order");
        String[] number = new String[4];
        for (int i = 0; i < 4; i++) number[i] = orders.getJSONObject(i).getString("number");
        for (int i = 1; i < 4; i++) waitForText(chat.messageList, "Order " + number[i] + ": Order placed. Payment: Awaiting payment.");
        assertNull(find(chat.messageList, "Open order " + number[0] + " "));
        click(chat.messageList, "Open order " + number[3] + " ");
        assertFalse(chat.dialog.isShowing());
        assertEquals(number[3], ((OrderDetailPage) top(a)).orderNumber);
        back(a);
        assertEquals(1, a.stackFor("home").size());

        // Checkout without saved details runs the wizard, one question per turn, then opens checkout.
        click(screen(a), "ASK BOA");
        type(chat, "Checkout");
        assertNotNull(last(chat.messageList, "What is your full name?"));
        type(chat, "Asha Rai");
        assertNotNull(last(chat.messageList, "Your contact number? (10 digits, like 98XXXXXXXX)"));
        type(chat, "9812345678");
        click(chat.chipRow, "Same");
        click(chat.chipRow, "Lalitpur");
        type(chat, "Jhamsikhel, near the school");
        assertFalse(chat.dialog.isShowing());
        assertTrue(top(a) instanceof CheckoutPage);
        JSONObject details = UiHelper.loadDetails();
        assertEquals("Asha Rai", details.getString("name"));
        assertEquals("valley", details.getString("zone"));
        back(a);
        assertEquals(1, a.stackFor("home").size());

        // The account: the sheet closes for the account tab. Opened there, back from the bag
        // returns to the account.
        click(screen(a), "ASK BOA");
        type(chat, "Open my account");
        click(chat.messageList, "Open my account  →");
        assertFalse(chat.dialog.isShowing());
        assertEquals("user", a.currentTab);
        waitForText(screen(a), "Ask NILO");
        click(screen(a), "Ask NILO");
        click((View) last(chat.messageList, "Open my bag  →").getParent(), "Open my bag");
        assertEquals("bag", a.currentTab);
        back(a);
        assertEquals("user", a.currentTab);
    }

    @Test
    public void wizardChecksPhonesAndPicksZoneFromCity() throws Exception {
        MainActivity a = AppHarness.start();
        ChatSheet chat = new ChatSheet(a);

        // A number must come to 10 digits starting with 9; a +977 prefix is dropped; "same" copies it.
        answer(chat, "Fill my delivery details", "Maya Gurung", "12345", "0812345678");
        assertEquals(2, texts(chat.messageList).stream().filter(t -> t.startsWith("That doesn't look like a Nepal mobile number")).count());
        answer(chat, "+977-981-234-5678", "same", "Pokhara", "Lakeside, near the bank");
        JSONObject saved = UiHelper.loadDetails();
        assertEquals("9812345678", saved.getString("phone"));
        assertEquals("", saved.getString("whatsapp"));
        assertEquals("outside", saved.getString("zone"));
        assertNotNull(last(chat.messageList, "Saved on this phone: Maya Gurung, 9812345678, Lakeside, near the bank, Pokhara (outside the Valley). Checkout will fill these in for you."));

        // A city is in the valley when it names one of its towns, in any case and with more around it.
        answer(chat, "Change my address", "Maya Gurung", "9812345678", "9779801234567", "Bhaktapur-3, DOLLAR chowk", "Suryabinayak");
        saved = UiHelper.loadDetails();
        assertEquals("9801234567", saved.getString("whatsapp"));
        assertEquals("valley", saved.getString("zone"));

        // "cancel" stops and keeps the saved details.
        answer(chat, "Fill my details", "Someone Else", "cancel");
        assertEquals(saved.toString(), UiHelper.loadDetails().toString());
        assertNull(chat.detailFields);
        assertNotNull(last(chat.messageList, "No problem, I stopped. Your earlier details are unchanged."));

        // With name, phone and address saved, checkout opens straight away.
        UiHelper.saveBag(new JSONArray().put(new JSONObject().put("id", 104).put("name", "Ribbed Knit Top").put("price", 1400).put("size", "S").put("qty", 1)));
        answer(chat, "Order now");
        assertTrue(top(a) instanceof CheckoutPage);
    }

    @Test
    public void addingFromACardChoosesTheSize() throws Exception {
        MainActivity a = AppHarness.start();
        ChatSheet chat = new ChatSheet(a);
        JSONObject dress = new JSONObject("{\"id\":901,\"name\":\"Test Dress\",\"price\":2000,\"sizes\":["
                + "{\"size\":\"S\",\"available\":true},{\"size\":\"M\",\"available\":true},{\"size\":\"L\",\"available\":false}]}");
        // The reply's size, matched in any case.
        chat.addToBag("m", dress);
        // A size that is not available: the chat asks, with a pill per available size.
        chat.addToBag("L", dress);
        View pills = (View) last(chat.messageList, "S").getParent();
        assertEquals(Arrays.asList("S", "M"), texts(pills));
        assertNotNull(last(chat.messageList, "Which size would you like for Test Dress?"));
        click(pills, "S");
        // The only available size, or "Free" for a product without sizes.
        chat.addToBag(null, new JSONObject("{\"id\":902,\"name\":\"Test Top\",\"sizes\":[{\"size\":\"XS\",\"available\":false},{\"size\":\"XL\",\"available\":true}]}"));
        chat.addToBag(null, new JSONObject("{\"id\":903,\"name\":\"Test Scarf\"}"));
        // Sold out: every size taken, or in_stock false.
        chat.addToBag("S", new JSONObject("{\"id\":904,\"name\":\"Gone Dress\",\"sizes\":[{\"size\":\"S\",\"available\":false}]}"));
        chat.addToBag(null, new JSONObject("{\"id\":905,\"name\":\"Gone Scarf\",\"in_stock\":false}"));

        List<String> lines = new ArrayList<>();
        JSONArray bag = UiHelper.loadBag();
        for (int i = 0; i < bag.length(); i++) lines.add(bag.getJSONObject(i).getInt("id") + " " + bag.getJSONObject(i).getString("size"));
        assertEquals(Arrays.asList("901 M", "901 S", "902 XL", "903 Free"), lines);
        assertNotNull(last(chat.messageList, "Gone Dress is sold out right now. Message us on WhatsApp and we will tell you when it is back."));
        assertNotNull(last(chat.messageList, "Gone Scarf is sold out right now. Message us on WhatsApp and we will tell you when it is back."));
    }
}
