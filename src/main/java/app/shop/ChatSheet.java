/*
 * Builds a chat conversation inside a bottom sheet and routes each message either to a local
 * answer or to the remote endpoint. The constructor builds the header, the scrolling message list,
 * the chip row and the input row, then replays any stored history; show() reuses one instance per
 * activity. Typed text, chips and a prefill all go through handleUserInput. While the details
 * wizard is active (detailFields non-null), handleUserInput feeds the wizard; otherwise keyword
 * checks pick a local reply, and anything unmatched goes to showTypingIndicator, which posts the
 * request and sets busy. Replies are added through say and addBubble, which append them to the
 * stored history.
 */
package app.shop;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.thehouseofyasuka.app.MainActivity;
import com.thehouseofyasuka.app.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import app.callback.MeLoadCallback;
import app.flow.AppScreenHolder;

// Shopping chat in a bottom sheet. Bag, orders, checkout and delivery details
// are answered on the phone; anything else goes to the chat endpoint. The last
// 40 messages are kept in a preference so a conversation can be resumed.
public final class ChatSheet {

    /**
     * Single shared sheet. show() builds a new one only when it is called with a different
     * activity, so the conversation views and the wizard state survive closing and reopening the
     * dialog.
     */
    public static ChatSheet instance;

    public final MainActivity activity;

    public final BottomSheetDialog dialog;
    public final NestedScrollView scrollView;
    public final LinearLayout messageList;
    public final LinearLayout chipRow;
    public final EditText inputField;
    /**
     * Set in showTypingIndicator when a request starts. While it is true, handleUserInput drops
     * every input and clearChat does nothing.
     */
    public boolean busy = false;

    // Checkout details wizard. Active while detailFields != null: the chat
    // collects name/phone/whatsapp/city/address one field per turn.
    public String[] detailFields;
    /**
     * Position in detailFields of the question now awaiting an answer. It moves forward only after
     * an answer passes validation.
     */
    public int detailIndex;
    /**
     * Whether finishing the wizard should go straight on to checkout. startDetailsFlow sets it
     * from its argument.
     */
    public boolean checkoutPending;
    /**
     * Answers collected by the wizard, keyed by field name, plus the derived "zone". The same
     * object is reused across wizard runs and refilled by startDetailsFlow.
     */
    public final JSONObject details = new JSONObject();

    // Animated typing bubble shown while waiting for the reply.
    public LinearLayout typingIndicator;
    /**
     * Bounce animators for the three typing dots. They repeat forever, so they are kept here for
     * hideTypingIndicator to cancel.
     */
    public final ArrayList typingAnimators = new ArrayList();

    /**
     * Each chip feeds its label to handleUserInput, so a label is answered locally only if it
     * matches a keyword check there. For example, "Show my bag" hits the bag branch, while "What's
     * new?" matches none and goes to the endpoint.
     */
    public static final String[] defaultChips = {
            "What's new?", "Find my size", "Track my order",
            "Show my bag", "Black Friday offers", "How do I pay?"
    };

    public ChatSheet(MainActivity activity) {
        this.activity = activity;
        dialog = new BottomSheetDialog(activity);
        // 88% of the screen height in pixels; on a 2000 px display that is 1760 px. It is used for
        // the root's minimum height, the content height and the peek height.
        int sheetHeight = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.88f);

        // Root
        LinearLayout root = UiHelper.verticalColumn(activity);
        root.setBackground(createTopRoundedBackground(0xFFFBF7F2));
        root.setMinimumHeight(sheetHeight);

        // Compact branded header with close button and a "new topic" action.
        LinearLayout header = UiHelper.horizontalRow(activity);
        header.setPadding(UiHelper.dp(activity, 18), UiHelper.dp(activity, 10), UiHelper.dp(activity, 8), UiHelper.dp(activity, 12));
        header.setBackground(createTopRoundedBackground(0xFF2A1A17));
        FrameLayout badgeFrame = new FrameLayout(activity);
        badgeFrame.setBackground(UiHelper.gradientFill(0xFFF1DDB0, UiHelper.dp(activity, 22), 0xFFC9A46A));
        ImageView badge = new ImageView(activity);
        badge.setImageResource(R.drawable.ic_hoy);
        badge.setColorFilter(0xFF2A1A17);
        badgeFrame.addView(badge, new FrameLayout.LayoutParams(UiHelper.dp(activity, 22), UiHelper.dp(activity, 22), Gravity.CENTER));
        header.addView(badgeFrame, UiHelper.makeLayoutParams(activity, 44, 44, 0, 0, 12, 0));
        LinearLayout headerText = UiHelper.verticalColumn(activity);
        TextView head = UiHelper.titleText(activity, "Larkspur Engine", 22);
        head.setTextColor(Color.WHITE);
        headerText.addView(head);
        LinearLayout statusRow = UiHelper.horizontalRow(activity);
        View statusDot = new View(activity);
        statusDot.setBackground(UiHelper.roundedRect(0xFF4CC38A, UiHelper.dp(activity, 4)));
        statusRow.addView(statusDot, UiHelper.makeLayoutParams(activity, 7, 7, 0, 0, 6, 0));
        statusRow.addView(UiHelper.bodyText(activity, "Your Larkspur helper · free", 12.5f, 0xCCFFFFFF));
        headerText.addView(statusRow);
        // Zero width with weight 1 lets the title column take all the space left after the NEW
        // label and the close button.
        header.addView(headerText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        ImageView close = new ImageView(activity);
        close.setImageResource(R.drawable.ic_close);
        close.setColorFilter(Color.WHITE);
        close.setPadding(UiHelper.dp(activity, 12), UiHelper.dp(activity, 12), UiHelper.dp(activity, 12), UiHelper.dp(activity, 12));
        close.setBackground(UiHelper.rippleOf(UiHelper.roundedRect(Color.TRANSPARENT, UiHelper.dp(activity, 22)), 0x33FFFFFF));
        close.setContentDescription("Close");
        close.setOnClickListener(new ClickHandler(this, 0));
        // "New topic" clears the conversation and starts fresh.
        TextView newTopic = UiHelper.boldText(activity, "NEW", 11, 0xCCFFFFFF);
        newTopic.setLetterSpacing(0.14f);
        newTopic.setPadding(UiHelper.dp(activity, 12), UiHelper.dp(activity, 10), UiHelper.dp(activity, 10), UiHelper.dp(activity, 10));
        newTopic.setContentDescription("Start a new chat");
        newTopic.setOnClickListener(new ClickHandler(this, 1));
        header.addView(newTopic);
        header.addView(close, new LinearLayout.LayoutParams(UiHelper.dp(activity, 46), UiHelper.dp(activity, 46)));
        // Drag handle: a rounded pill on a band above the header.
        LinearLayout headerBand = UiHelper.verticalColumn(activity);
        headerBand.setBackground(createTopRoundedBackground(0xFF2A1A17));
        View handle = new View(activity);
        handle.setBackground(UiHelper.roundedRect(0x55FFFFFF, UiHelper.dp(activity, 3)));
        LinearLayout.LayoutParams handleParams = UiHelper.makeLayoutParams(activity, 40, 5, 0, 10, 0, 0);
        handleParams.gravity = Gravity.CENTER_HORIZONTAL;
        headerBand.addView(handle, handleParams);
        headerBand.addView(header);
        root.addView(headerBand);

        // Scrollable conversation
        scrollView = new NestedScrollView(activity);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        messageList = UiHelper.verticalColumn(activity);
        messageList.setPadding(
                UiHelper.dp(activity, 16), UiHelper.dp(activity, 16),
                UiHelper.dp(activity, 16), UiHelper.dp(activity, 10));
        scrollView.addView(messageList, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Zero height with weight 1 makes the conversation fill whatever the header, chips and
        // input row leave, so those stay in place while messages scroll.
        root.addView(scrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // Suggestion chips
        chipRow = UiHelper.horizontalRow(activity);
        chipRow.setPadding(UiHelper.dp(activity, 16), UiHelper.dp(activity, 6),
                UiHelper.dp(activity, 10), UiHelper.dp(activity, 6));
        root.addView(UiHelper.scrollable(activity, chipRow));

        // Input row
        LinearLayout inputRow = UiHelper.horizontalRow(activity);
        inputRow.setPadding(UiHelper.dp(activity, 14), UiHelper.dp(activity, 6),
                UiHelper.dp(activity, 14), UiHelper.dp(activity, 14));
        inputField = UiHelper.inputField(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
                activity, "Ask about sizes, delivery, new pieces…");
        // Shows a send action on the keyboard; the EditorActionListener set below receives it.
        inputField.setImeOptions(EditorInfo.IME_ACTION_SEND);
        inputField.setBackground(UiHelper.borderedRect(0xFFFFFFFF, 0xFFEADFD2, UiHelper.dp(activity, 1.2f), UiHelper.dp(activity, 26)));
        inputField.setOnFocusChangeListener(null);
        inputField.setPadding(
                UiHelper.dp(activity, 18), UiHelper.dp(activity, 12),
                UiHelper.dp(activity, 18), UiHelper.dp(activity, 12));
        inputField.setOnEditorActionListener(new EditorActionListener(0, this));
        inputRow.addView(inputField, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        // Voice input, offered only when a speech recognizer is installed.
        boolean canSpeak = !activity.getPackageManager().queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();
        if (canSpeak) {
            ImageView mic = createIconButton(R.drawable.ic_mic, 0xFFF3E9DC, 0xFF6E4436);
            mic.setContentDescription("Speak");
            mic.setOnClickListener(new ClickHandler(this, 2));
            inputRow.addView(mic, UiHelper.makeLayoutParams(activity, 48, 48, 8, 0, 0, 0));
        }
        // Send is added after the optional mic, so it is always the last item in the row.
        ImageView sendBtn = createIconButton(R.drawable.ic_send, 0xFF6E4436, 0xFFFFFFFF);
        sendBtn.setContentDescription("Send");
        sendBtn.setOnClickListener(new ClickHandler(this, 3));
        inputRow.addView(sendBtn, UiHelper.makeLayoutParams(activity, 48, 48, 8, 0, 0, 0));
        root.addView(inputRow);

        dialog.setContentView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, sheetHeight));
        View sheetView = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheetView != null) {
            // Transparent so that only the root's rounded top corners show, not the sheet's own
            // square background.
            sheetView.setBackgroundColor(Color.TRANSPARENT);
            final BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(sheetView);
            // A peek height equal to the full height, plus skipCollapsed, makes the sheet open
            // fully and go straight to hidden when dragged down, with no half state.
            sheetBehavior.setPeekHeight(sheetHeight);
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            sheetBehavior.setSkipCollapsed(true);
            // Fit the sheet to the visible height on every layout change (the keyboard).
            ((View) sheetView.getParent()).addOnLayoutChangeListener(
                    new SheetLayoutListener(this, sheetHeight, root, sheetBehavior));
        }
        // Keep the conversation + input visible when the keyboard opens
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // Resume a saved conversation, if there is one (last 40 messages kept
        // on this phone).
        try {
            // Each stored entry is {"m": sent by the user, "t": text}. Bubbles are added with
            // animate false, so replaying does not append them to the stored history a second
            // time.
            JSONArray history = new JSONArray(UiHelper.getPref("hoy_chat", "[]"));
            if (history.length() != 0) {
                for (int i = 0; i < history.length(); i++) {
                    addBubble(history.getJSONObject(i).optString("t"),
                            history.getJSONObject(i).optBoolean("m"), false);
                }
                // With no history the chip row stays empty at this point.
                showChips(defaultChips);
            }
        } catch (Exception ignored) {
            // empty or malformed history simply starts a fresh conversation
        }
    }

    public static void show(MainActivity activity, String prefill) {
        if (instance == null || instance.activity != activity) {
            instance = new ChatSheet(activity);
        }
        instance.dialog.show();
        // A non-blank prefill is handled exactly like typed input. It goes through the wizard or
        // the keyword routing and is ignored while busy.
        if (prefill != null && !prefill.trim().isEmpty()) {
            instance.handleUserInput(prefill);
        } else if (instance.messageList.getChildCount() == 0) {
            // Kick off a fresh conversation with an opening reply from the engine.
            instance.showTypingIndicator("");
        } else {
            instance.scrollToBottom();
        }
    }

    /**
     * animate true marks a new message: it is stored, faded in and scrolled into view. False is
     * used only when rebuilding the list from stored history.
     */
    public final void addBubble(String text, boolean fromUser, boolean animate) {
        if (animate) {
            // Persist the conversation so it can be resumed on a later visit.
            try {
                JSONArray history = new JSONArray(UiHelper.getPref("hoy_chat", "[]"));
                history.put(new JSONObject().put("m", fromUser).put("t", text));
                JSONArray trimmed = new JSONArray();
                // Keeps only the newest 40 entries. With 41 entries the loop starts at index 1 and
                // drops the oldest.
                for (int i = Math.max(0, history.length() - 40); i < history.length(); i++) {
                    trimmed.put(history.get(i));
                }
                // commit writes synchronously, so the history is stored before the bubble is
                // shown.
                UiHelper.prefs.edit().putString("pref_hoy_chat", trimmed.toString()).commit();
            } catch (Exception ignored) {
            }
        }
        TextView bubble = UiHelper.bodyText(activity, text, 15, fromUser ? Color.WHITE : 0xFF33231F);
        bubble.setLineSpacing(0, 1.15f);
        bubble.setPadding(
                UiHelper.dp(activity, 14), UiHelper.dp(activity, 10),
                UiHelper.dp(activity, 14), UiHelper.dp(activity, 11));
        float big = UiHelper.dp(activity, 18);
        float tail = UiHelper.dp(activity, 5);
        // Corner radii run top-left, top-right, bottom-right, bottom-left as x/y pairs. The 5 dp
        // corner forms the tail: bottom-right for the user, bottom-left for replies.
        float[] radii = fromUser
                ? new float[]{big, big, big, big, tail, tail, big, big}
                : new float[]{big, big, big, big, big, big, tail, tail};
        GradientDrawable bubbleBackground = new GradientDrawable();
        bubbleBackground.setColor(fromUser ? 0xFF6E4436 : 0xFFFFFFFF);
        bubbleBackground.setCornerRadii(radii);
        bubble.setBackground(bubbleBackground);
        if (!fromUser) bubble.setElevation(UiHelper.dp(activity, 1));

        LinearLayout.LayoutParams bubbleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bubbleParams.gravity = fromUser ? Gravity.END : Gravity.START;
        // A 48 dp start inset for the user and a 36 dp end inset for replies keep bubbles from
        // spanning the full width and push each one to its side.
        bubbleParams.setMargins(fromUser ? UiHelper.dp(activity, 48) : 0,
                UiHelper.dp(activity, 2),
                fromUser ? 0 : UiHelper.dp(activity, 36),
                UiHelper.dp(activity, 10));
        messageList.addView(bubble, bubbleParams);
        if (animate) {
            UiHelper.fadeIn(bubble, 0);
            scrollToBottom();
        }
    }

    /**
     * Blank input, or any input while busy, is dropped before anything is shown. Otherwise the
     * text is echoed as a bubble, then the wizard takes the turn if it is active. If not, the
     * keyword branches below run in order and the first match returns, so a phrase holding
     * keywords from two branches goes to the earlier one. Unmatched text goes to the endpoint.
     */
    public final void handleUserInput(String raw) {
        final String input = raw == null ? "" : raw.trim();
        if (input.isEmpty() || busy) return;
        inputField.setText("");
        addBubble(input, true, true);

        // Checkout details wizard: capture the five fields before anything else.
        if (detailFields != null) {
            // Only an exact, case-insensitive match stops the wizard, so "cancel please" is taken
            // as an answer. The details preference is written only after the last question, so
            // stopping leaves it as it was.
            if (input.equalsIgnoreCase("cancel") || input.equalsIgnoreCase("stop")) {
                detailFields = null;
                setInputMode(false);
                say("No problem, I stopped. Your earlier details are unchanged.");
                showChips(defaultChips);
                return;
            }
            String field = detailFields[detailIndex];
            String answer = input.trim();
            if (field.equals("phone") || field.equals("whatsapp")) {
                // "same" copies the phone answer, which was already normalised, and then goes
                // through the same checks.
                if (field.equals("whatsapp") && answer.equalsIgnoreCase("same")) {
                    answer = details.optString("phone");
                }
                // Keeps only the digits, then drops a leading 977 when that leaves ten digits.
                // "+977 981-234-5678" becomes 9779812345678 (13 digits) and then 9812345678, which
                // passes the check of a 9 followed by nine digits.
                answer = answer.replaceAll("[^0-9]", "");
                if (answer.startsWith("977") && answer.length() == 13) answer = answer.substring(3);
                // On a failed check detailIndex is not advanced, so the same question stays open
                // for the next message.
                if (!answer.matches("9\\d{9}")) {
                    say("That doesn't look like a Nepal mobile number. Please type 10 digits starting with 9, like 98XXXXXXXX.");
                    return;
                }
            } else if (answer.length() < 2 || answer.equalsIgnoreCase("null")) {
                say("Please type a little more.");
                return;
            }
            try {
                details.put(field, answer);
            } catch (Exception ignored) {
            }
            detailIndex++;
            if (detailIndex < detailFields.length) {
                askNextDetail();
            } else {
                detailFields = null;
                setInputMode(false);
                // Zone is a substring test on the lower-cased city, so "Lalitpur-5" or "near
                // Patan" counts as valley and anything else counts as outside.
                String city = details.optString("city").toLowerCase(Locale.ROOT);
                String zone = containsAny(city, "kathmandu", "lalitpur", "patan", "bhaktapur",
                        "kirtipur", "madhyapur", "thimi", "budhanilkantha", "tokha", "chandragiri",
                        "godawari") ? "valley" : "outside";
                try {
                    details.put("zone", zone);
                    // Persist so checkout pre-fills instead of asking again.
                    JSONObject saved = new JSONObject(details.toString());
                    if (saved.optString("whatsapp").equals(saved.optString("phone"))) saved.put("whatsapp", "");
                    UiHelper.prefs.edit().putString("details", saved.toString()).apply();
                } catch (Exception ignored) {
                }
                say("Saved on this phone: " + details.optString("name") + ", "
                        + details.optString("phone") + ", " + details.optString("address") + ", "
                        + details.optString("city") + " (" + (zone.equals("valley") ? "inside Kathmandu Valley" : "outside the Valley") + "). Checkout will fill these in for you.");
                // Checkout opens only when the wizard was started for checkout and the bag still
                // holds items.
                if (checkoutPending && UiHelper.loadBag().length() > 0) {
                    say("Opening checkout now. Just choose how you'd like to pay.");
                    showChips(defaultChips);
                    openCheckout(new DelayedAction(this, 1));
                } else {
                    showChips("Show my bag", "What's new?", "Find my size");
                }
            }
            return;
        }

        // Lower-cased once so the case-sensitive containsAny also matches input such as "Track My
        // Order".
        String query = input.toLowerCase(Locale.ROOT);

        // Local intents: answered here without spending an AI call.
        if (containsAny(query, "start over", "new chat", "clear chat")) {
            clearChat();
            return;
        }
        if (containsAny(query, "track", "where is my order", "order status", "my order", "mero order", "orders")) {
            // Maps order number to token and keeps insertion order, which decides which entries
            // are checked. Account orders go in first, then the local cache is walked from last to
            // first. A number already present keeps its place but takes the cached token.
            LinkedHashMap orderRefs = new LinkedHashMap();
            // Account orders are read from the cached "me" object only when logged in; otherwise
            // only the local order cache is used.
            JSONObject session = UiHelper.isLoggedIn() ? UiHelper.loadCache("me") : null;
            JSONArray orders = session != null ? session.optJSONArray("orders") : null;
            if (orders != null) {
                for (int i = 0; i < orders.length(); i++) {
                    orderRefs.put(orders.optJSONObject(i).optString("number"), orders.optJSONObject(i).optString("token"));
                }
            }
            JSONArray cachedOrders = UiHelper.loadOrders();
            for (int i = cachedOrders.length() - 1; i >= 0; i--) {
                orderRefs.put(cachedOrders.optJSONObject(i).optString("number"), cachedOrders.optJSONObject(i).optString("token"));
            }
            if (orderRefs.isEmpty()) {
                say("I can't see any orders on this phone yet. If you ordered on another phone or on WhatsApp, send us your order number (YSK-...) on WhatsApp and we will update you.");
                showChips("What's new?", "Black Friday offers", "How do I order?");
                return;
            }
            say(orderRefs.size() == 1 ? "Checking your order now…" : "Checking your latest orders now…");
            int checked = 0;
            for (Map.Entry tracked : (Set<Map.Entry>) orderRefs.entrySet()) {
                String number = (String) tracked.getKey();
                String orderToken = (String) tracked.getValue();
                // The count is compared before it is incremented, so entries 0, 1 and 2 are
                // requested and the fourth breaks out. That gives at most three lookups, each
                // answered through its own callback.
                if (checked++ >= 3) break;
                ApiClient.get("orders/" + number + "/" + orderToken,
                        new MeLoadCallback(this, number, orderToken, 3));
            }
            showChips("Show my bag", "What's new?", "Contact the team");
            return;
        }
        if (containsAny(query, "my bag", "show bag", "show my bag", "in my bag", "my cart", "cart", "jhola")) {
            JSONArray bag = UiHelper.loadBag();
            if (bag.length() == 0) {
                say("Your bag is empty right now. Tell me what you are looking for, like \"dresses under Rs. 3000\", and I will add it for you.");
                showChips("What's new?", "Dresses under Rs. 3000", "Black Friday offers");
            } else {
                StringBuilder sb = new StringBuilder("In your bag:\n");
                long subTotal = 0;
                for (int i = 0; i < bag.length(); i++) {
                    JSONObject item = bag.optJSONObject(i);
                    // Price times quantity is computed in long so large totals cannot overflow
                    // int. Quantity defaults to 1; price 2500 with qty 2 gives 5000.
                    long lineTotal = (long) item.optInt("price") * item.optInt("qty", 1);
                    subTotal += lineTotal;
                    sb.append("• ").append(item.optString("name")).append(" (").append(item.optString("size"))
                            .append(") × ").append(item.optInt("qty", 1)).append("  ")
                            .append(UiHelper.formatPrice(lineTotal)).append("\n");
                }
                sb.append("Subtotal: ").append(UiHelper.formatPrice(subTotal))
                        .append(". Delivery is added at checkout.");
                say(sb.toString());
                // The checkout action goes through openCheckout, so the sheet closes and the
                // handover is recorded. "Open my bag" runs its action directly.
                addActionRow("Go to checkout", () -> openCheckout(new DelayedAction(this, 1)));
                addActionRow("Open my bag", new DelayedAction(this, 0));
                showChips("Fill my delivery details", "Find my size", "What's new?");
            }
            return;
        }
        if (containsAny(query, "checkout", "check out", "place my order", "place order", "order now", "buy my bag")) {
            startCheckout();
            return;
        }
        if (containsAny(query, "my details", "fill my", "save my address", "change my address", "delivery details", "my address", "update address")) {
            startDetailsFlow(false);
            return;
        }
        if (containsAny(query, "saved", "wishlist", "my account", "sign in", "log in", "login")) {
            say("Your account, orders and saved pieces are here.");
            addActionRow("Open my account", new DelayedAction(this, 6));
            return;
        }

        // Size-guide reply with quick chips; a typed measurement such as
        // "bust 34" goes to the engine.
        if (query.equals("find my size") || containsAny(query, "size finder")) {
            say("Happy to help. Tell me your bust in inches, for example \"bust 34\". You can add your waist too, like \"waist 28\".");
            showChips("Bust 32", "Bust 34", "Bust 36", "Bust 38");
            return;
        }

        // Anything else goes to the AI engine.
        showTypingIndicator(input);
    }

    /**
     * Plain case-sensitive substring test that returns true on the first key found, and false when
     * no keys are given. Callers pass lower-case text and keys.
     */
    public static boolean containsAny(String text, String... keys) {
        for (String key : keys) if (text.contains(key)) return true;
        return false;
    }

    // Closes the sheet, runs the navigation and records the tab before and
    // after it, plus the depth of the resulting screen stack.
    public final void openCheckout(Runnable proceed) {
        // Dismissing first means the sheet is already gone when the navigation runs.
        dialog.dismiss();
        String[] handover = new String[3];
        handover[0] = activity.currentTab;
        proceed.run();
        handover[1] = activity.currentTab;
        // Depth of the stack for the tab active after proceed, stored as text next to the two tab
        // names.
        handover[2] = String.valueOf(activity.stackFor(handover[1]).size());
        activity.pendingHandover = handover;
    }

    // Checkout from the chat: with name, phone and address saved it opens
    // checkout directly; otherwise the details wizard runs first.
    public final void startCheckout() {
        // The bag is checked first; saved details are consulted only when it holds items.
        if (UiHelper.loadBag().length() == 0) {
            say("Your bag is empty, so there is nothing to check out yet. Shall I show you what's new?");
            showChips("What's new?", "Black Friday offers");
            return;
        }
        JSONObject savedDetails = UiHelper.loadDetails();
        // City is not required here. Name, phone and address alone decide whether the wizard is
        // skipped.
        if (!savedDetails.optString("name").isEmpty() && !savedDetails.optString("phone").isEmpty() && !savedDetails.optString("address").isEmpty()) {
            say("Your details are ready: " + savedDetails.optString("name") + ", " + savedDetails.optString("phone") + ", " + savedDetails.optString("address") + ", " + savedDetails.optString("city") + ". Opening checkout with everything filled in.");
            showChips(defaultChips);
            openCheckout(new DelayedAction(this, 5));
            return;
        }
        startDetailsFlow(true);
    }

    // The five-question details wizard. Starts at name.
    public final void startDetailsFlow(boolean openCheckoutAfter) {
        checkoutPending = openCheckoutAfter;
        detailFields = new String[]{"name", "phone", "whatsapp", "city", "address"};
        detailIndex = 0;
        // Pre-fill from the saved details, then the logged-in user, so the
        // wizard can offer known values as one-tap answers.
        JSONObject storedDetails = UiHelper.loadDetails();
        JSONObject user = UiHelper.loadUser();
        try {
            for (String field : detailFields) {
                // isNull guards against JSON null, which optString turns into the text "null". A
                // stored "null" string also counts as empty, so the user's profile value is tried
                // next, and any "null" left over becomes "".
                String value = storedDetails.isNull(field) ? "" : storedDetails.optString(field, "");
                if (value.isEmpty() || value.equals("null")) value = user.isNull(field) ? "" : user.optString(field, "");
                details.put(field, value.equals("null") ? "" : value);
            }
        } catch (Exception ignored) {
        }
        say(openCheckoutAfter
                ? "I'll fill in your delivery details for you, then open checkout. Five quick questions (type \"cancel\" any time)."
                : "Let's save your delivery details, so checkout fills itself. Five quick questions (type \"cancel\" any time).");
        askNextDetail();
    }

    /**
     * Asks the question for detailIndex and sets the keyboard and chips to match. Callers must
     * keep detailIndex below detailFields.length; handleUserInput checks this before calling.
     */
    public final void askNextDetail() {
        String field = detailFields[detailIndex];
        String prefill = details.optString(field); // never null: values were coalesced to "" in the wizard setup
        String question;
        switch (field) {
            case "name": question = "What is your full name?"; break;
            case "phone": question = "Your contact number? (10 digits, like 98XXXXXXXX)"; break;
            case "whatsapp": question = "Your WhatsApp number? Type \"same\" if it is your contact number."; break;
            case "city": question = "Which city or town should we deliver to?"; break;
            default: question = "Your full address: area, street and a landmark."; break;
        }
        say(question);
        // Phone and WhatsApp answers get the phone keyboard; every other field gets the normal
        // text keyboard.
        setInputMode(field.equals("phone") || field.equals("whatsapp"));
        if (!prefill.isEmpty()) {
            // Offer the saved value as a one-tap answer; "same" works for WhatsApp.
            if (field.equals("whatsapp")) showChips("Same", prefill); else showChips(prefill);
        } else if (field.equals("whatsapp")) showChips("Same");
        else if (field.equals("city")) showChips("Kathmandu", "Lalitpur", "Bhaktapur", "Pokhara");
        else chipRow.removeAllViews();
    }

    /**
     * Switches the input between phone-number entry and sentence text, with a matching hint. It is
     * called with false whenever the wizard ends or is cancelled, so chat input returns to text.
     */
    public final void setInputMode(boolean phone) {
        inputField.setInputType(phone ? InputType.TYPE_CLASS_PHONE
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        inputField.setTypeface(UiHelper.bodyFont);
        inputField.setHint(phone ? "98XXXXXXXX" : "Ask about sizes, delivery, new pieces…");
    }

    /**
     * Adds a full-width row holding one pill button inside the conversation, with a 12 dp bottom
     * margin, then scrolls to it. The button stays in the history and can be tapped again later.
     */
    public final void addActionRow(String label, Runnable action) {
        LinearLayout row = UiHelper.horizontalRow(activity);
        TextView button = UiHelper.pillButton(activity, label + "  →", false, v -> action.run());
        button.setTextColor(0xFF6E4436);
        row.addView(button);
        messageList.addView(row, UiHelper.makeLayoutParams(activity,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                0, 0, 0, 12));
        scrollToBottom();
    }

    /**
     * Replies go through the same path as user messages, so they are stored in history and
     * animated.
     */
    public final void say(String text) {
        addBubble(text, false, true);
    }

    // Adds the product to the bag, asking for a size first when it is not
    // clear; sold-out products are only reported.
    public final void addToBag(String size, JSONObject product) {
        // Sizes are objects with "size" and "available"; only the available ones are collected.
        JSONArray sizes = product.optJSONArray("sizes");
        ArrayList available = new ArrayList();
        if (sizes != null) {
            for (int i = 0; i < sizes.length(); i++) {
                if (sizes.optJSONObject(i).optBoolean("available")) {
                    available.add(sizes.optJSONObject(i).optString("size"));
                }
            }
        }
        boolean inStockFlag = product.optBoolean("in_stock", true);
        boolean noSizesListed = sizes == null || sizes.length() <= 0;
        // The product is sold out when it is flagged out of stock, or when sizes are listed but
        // none is available. A product with no sizes list can still be added.
        if (!inStockFlag || (!noSizesListed && available.isEmpty())) {
            say(product.optString("name") + " is sold out right now. Message us on WhatsApp and we will tell you when it is back.");
            return;
        }
        String chosenSize = null;
        // Matches the requested size case-insensitively against available sizes only. A sold-out
        // or unknown size falls through to the rules below.
        if (size != null) {
            for (Object availableSize : available) {
                if (((String) availableSize).equalsIgnoreCase(size)) {
                    chosenSize = (String) availableSize;
                }
            }
        }
        // Example: S unavailable, M available and no size given. available is [M], so M is picked
        // without asking.
        if (chosenSize == null && available.size() == 1) {
            chosenSize = (String) available.get(0);
        }
        // Reached only when no sizes are listed, since a listed set with nothing available already
        // returned as sold out.
        if (chosenSize == null && (sizes == null || sizes.length() == 0)) {
            chosenSize = "Free";
        }
        if (chosenSize == null) {
            say("Which size would you like for " + product.optString("name") + "?");
            LinearLayout choices = UiHelper.horizontalRow(activity);
            for (Object availableSize : available) {
                String candidateSize = (String) availableSize;
                // Each size button calls addToBag again with that size, which then matches in the
                // loop above.
                choices.addView(
                        UiHelper.pillButton(activity, candidateSize, false, v -> addToBag(candidateSize, product)),
                        UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                                0, 0, 8, 0));
            }
            messageList.addView(UiHelper.scrollable(activity, choices),
                    UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            0, 0, 0, 12));
            scrollToBottom();
            return;
        }
        UiHelper.addToBag(product, chosenSize, 1);
        say("Added " + product.optString("name") + " (size " + chosenSize + ") to your bag. You now have "
                + UiHelper.bagCount() + (UiHelper.bagCount() == 1 ? " piece" : " pieces") + " in your bag.");
        showChips("Checkout", "Show my bag", "What's new?");
    }

    /**
     * Shows three bouncing dots, marks the sheet busy and posts the text to the "hoy" endpoint. An
     * empty string asks for an opening message, as show and clearChat use it.
     */
    public final void showTypingIndicator(String userText) {
        busy = true;
        LinearLayout bubble = UiHelper.horizontalRow(activity);
        bubble.setBackground(UiHelper.roundedRect(0xFFFFFFFF, UiHelper.dp(activity, 18)));
        bubble.setPadding(UiHelper.dp(activity, 16), UiHelper.dp(activity, 14),
                UiHelper.dp(activity, 16), UiHelper.dp(activity, 14));
        for (int i = 0; i < 3; i++) {
            View dot = new View(activity);
            dot.setBackground(UiHelper.roundedRect(0xFFB08A55, UiHelper.dp(activity, 4)));
            bubble.addView(dot, UiHelper.makeLayoutParams(activity, 8, 8,
                    i == 0 ? 0 : 5, 0, 0, 0));
            ObjectAnimator bounce = ObjectAnimator.ofFloat(dot, View.TRANSLATION_Y, 0f, -UiHelper.dp(activity, 4), 0f);
            bounce.setDuration(600);
            // Delays of 0, 140 and 280 ms offset the dots so they bounce in a wave within each 600
            // ms cycle.
            bounce.setStartDelay(i * 140L);
            bounce.setRepeatCount(ObjectAnimator.INFINITE);
            bounce.start();
            typingAnimators.add(bounce);
        }
        LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorParams.bottomMargin = UiHelper.dp(activity, 10);
        // Only the latest indicator is remembered, and hideTypingIndicator removes this one.
        typingIndicator = bubble;
        messageList.addView(bubble, indicatorParams);
        scrollToBottom();

        JSONObject body = new JSONObject();
        try {
            body.put("q", userText);
        } catch (Exception ignored) {
        }
        ApiClient.post("hoy", body, new AppScreenHolder(10, this));
    }

    /**
     * Takes the sheet explicitly, cancels and forgets the dot animators, and removes the bubble.
     * With no indicator showing, it only clears an empty list and leaves the views untouched.
     */
    public static void hideTypingIndicator(ChatSheet sheet) {
        for (Object a : sheet.typingAnimators) ((Animator) a).cancel();
        sheet.typingAnimators.clear();
        if (sheet.typingIndicator != null) sheet.messageList.removeView(sheet.typingIndicator);
        sheet.typingIndicator = null;
    }

    /**
     * Replaces the whole chip row; a call with no labels leaves no chips. Each chip sends its own
     * label through handleUserInput, exactly as if it had been typed.
     */
    public final void showChips(String... labels) {
        chipRow.removeAllViews();
        for (String label : labels) {
            chipRow.addView(UiHelper.pillButton(activity, label, false, v -> handleUserInput(label)),
                    UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            0, 0, 8, 0));
        }
    }

    /**
     * With 13 dp padding on each side, a 48 dp button leaves a 22 dp icon, and the 24 dp radius
     * makes the background a circle.
     */
    public final ImageView createIconButton(int drawableRes, int background, int tint) {
        ImageView icon = new ImageView(activity);
        icon.setImageResource(drawableRes);
        icon.setColorFilter(tint);
        icon.setPadding(UiHelper.dp(activity, 13), UiHelper.dp(activity, 13),
                UiHelper.dp(activity, 13), UiHelper.dp(activity, 13));
        icon.setBackground(UiHelper.rippleOf(UiHelper.roundedRect(background, UiHelper.dp(activity, 24)), 0x33FFFFFF));
        return icon;
    }

    /**
     * Posted so the scroll runs after the newly added view is laid out. Scrolling at once would
     * stop short of it.
     */
    public final void scrollToBottom() {
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
    }

    /**
     * Ignored while a reply is pending. Otherwise it wipes the stored history, ends any wizard,
     * empties the conversation and requests a fresh opening message.
     */
    public final void clearChat() {
        if (busy) return;
        UiHelper.setPref("hoy_chat", "[]");
        detailFields = null;
        setInputMode(false);
        messageList.removeAllViews();
        showTypingIndicator("");
    }

    /**
     * Rounds only the two top corners (26 dp) and leaves the bottom square. It is used for the
     * sheet root and the header band, which sit at the top of the sheet.
     */
    public final GradientDrawable createTopRoundedBackground(int color) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        float radius = UiHelper.dp(activity, 26);
        bg.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        return bg;
    }

}
