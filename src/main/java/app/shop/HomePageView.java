/*
 * Builds one of two scrollable pages, chosen by mode: the shop's home screen or a content page
 * named by a slug. buildView first draws any cached JSON, or a skeleton placeholder if there is
 * none, and then starts a network fetch; reload repeats only the fetch. showHome and showPage each
 * clear contentLayout and rebuild their sections from one JSON object, so they can be called again
 * with fresher data. The pageName field holds the slug in page mode. In home mode it holds the
 * sale banner's CountdownTicker, whose pending callbacks the next showHome cancels.
 */
package app.shop;

import static app.shop.UiHelper.dp;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.flow.AppScreenHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HomePageView extends Page {
    // 0 = home screen, 1 = content page
    public final int mode;
    // Page slug in page mode; the running sale countdown in home mode.
    public Object pageName;

    /**
     * Parses an ISO-8601 time with an offset such as +05:45 or Z into epoch milliseconds. Null,
     * blank or malformed input makes parse throw, and the catch turns that into 0. The offset in
     * the string fixes the instant, and Locale.ROOT keeps digit parsing independent of the device
     * language.
     */
    public static long parseTimestamp(String timestamp) {
        try {
            DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT);
            fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date parsed = fmt.parse(timestamp);
            return parsed != null ? parsed.getTime() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Page mode: the slug stored here later forms both the cache key and the request path.
     */
    public HomePageView(String pageName) {
        this.mode = 1;
        this.pageName = pageName;
    }

    /**
     * Home mode leaves pageName null until a sale banner stores its ticker there.
     */
    public HomePageView() {
        this.mode = 0;
    }

    @Override
    public final FrameLayout buildView() {
        switch (mode) {
            case 1: {
                // Page mode draws the copy cached under "page_" plus the slug at once; for slug
                // "contact" the key is "page_contact". With no cache it adds buildSkeleton(3)
                // instead, and the fetch in loadPage runs in both cases.
                FrameLayout root = buildPageLayout("", true);
                JSONObject cached = UiHelper.loadCache("page_" + pageName);
                if (cached != null) showPage(cached);
                else contentLayout.addView(buildSkeleton(3));
                loadPage();
                return root;
            }
            default: {
                // Any mode other than 1 builds the home screen. Its cache key is "home", and the
                // placeholder without a cache is buildSkeleton(4).
                FrameLayout root = buildPageLayout(null, false);
                JSONObject cached = UiHelper.loadCache("home");
                if (cached != null) showHome(cached);
                else contentLayout.addView(buildSkeleton(4));
                // The home request's result goes to an AppScreenHolder built with code 9 and this
                // page. Page mode uses code 11 in loadPage.
                ApiClient.get("home", new AppScreenHolder(9, this));
                return root;
            }
        }
    }

    /**
     * Repeats the fetch for the current mode without rebuilding the layout or reading the cache.
     */
    @Override
    public final void reload() {
        switch (mode) {
            case 1: {
                loadPage();
                return;
            }
            default: {
                ApiClient.get("home", new AppScreenHolder(9, this));
                return;
            }
        }
    }

    /**
     * Requests "pages/" plus the slug, for example "pages/contact".
     */
    public void loadPage() {
        ApiClient.get("pages/" + pageName, new AppScreenHolder(11, this));
    }

    /**
     * Rebuilds the whole home screen in a fixed order. The sections are: optional sale banner,
     * hero text, call-to-action buttons, optional category chips, new arrivals or an empty-state
     * card, optional on-sale and recently-viewed rows, the benefits card, optional journal, and
     * finally the contact card and footer.
     */
    public void showHome(JSONObject home) {
        contentLayout.removeAllViews();
        // Before a new banner is built, any ticker from an earlier call has its pending callbacks
        // removed from the main handler. This leaves only the newest ticker queued.
        if (pageName != null) {
            ApiClient.mainHandler.removeCallbacks((CountdownTicker) pageName);
        }

        JSONObject sale = home.optJSONObject("sale");
        if (sale != null) {
            ViewGroup bannerLayout = UiHelper.verticalColumn(activity);
            bannerLayout.setBackground(UiHelper.gradientFill(-12966880,
                    dp(activity, 24.0f), -14740462));
            bannerLayout.setPadding(dp(activity, 22.0f),
                    dp(activity, 20.0f),
                    dp(activity, 22.0f),
                    dp(activity, 20.0f));
            bannerLayout.setElevation(dp(activity, 4.0f));

            // Locale.ROOT keeps upper-casing independent of the device language.
            TextView titleLabel = UiHelper.titleText(activity,
                    sale.optString("name").toUpperCase(Locale.ROOT), 22.0f);
            titleLabel.setTextColor(-2572918);
            titleLabel.setLetterSpacing(0.18f);
            bannerLayout.addView(titleLabel);

            // optInt gives 0 for a missing percent, and the headline falls back to "selected
            // pieces". So percent 30 with no headline reads "30% off selected pieces".
            TextView headline = UiHelper.createLabel(activity,
                    sale.optInt("percent") + "% off " + sale.optString("headline", "selected pieces"),
                    15.0f, -264206);
            bannerLayout.addView(headline, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 4.0f, 0.0f, 14.0f));

            // The "live" flag decides three things together: the "Ends in" or "Starts in" label,
            // the button text, and whether the countdown targets "ends_at" or "starts_at".
            boolean onGoing = sale.optBoolean("live");
            TextView countdownLabel = UiHelper.bodyText(activity,
                    onGoing ? "Ends in" : "Starts in", 12.5f, -1275663134);
            bannerLayout.addView(countdownLabel);

            // Countdown row
            ViewGroup countdownRow = UiHelper.horizontalRow(activity);
            // The four TextViews start at "00" and are handed to the CountdownTicker, which
            // updates them in place. Their order must match unitNames.
            TextView[] units = new TextView[4];
            String[] unitNames = {"Days", "Hours", "Mins", "Secs"};

            for (int i = 0; i < 4; i++) {
                LinearLayout unitBox = UiHelper.verticalColumn(activity);
                unitBox.setGravity(Gravity.CENTER);
                unitBox.setBackground(UiHelper.borderedRect(352057330, 1306049930,
                        dp(activity, 1.0f), dp(activity, 14.0f)));
                unitBox.setPadding(0, dp(activity, 8.0f), 0, dp(activity, 8.0f));

                units[i] = UiHelper.text(activity, "00", 24.0f, -13425889);
                units[i].setTypeface(UiHelper.headingFont);
                units[i].setTextColor(-264206);
                units[i].setGravity(Gravity.CENTER);
                unitBox.addView(units[i]);

                TextView unitLabel = UiHelper.bodyText(activity, unitNames[i], 10.5f, -1711870750);
                unitLabel.setGravity(Gravity.CENTER);
                unitBox.addView(unitLabel);

                // Zero width with weight 1 gives the four boxes equal shares of the row. Only the
                // first three get an 8dp right margin, so no gap trails the last box.
                LinearLayout.LayoutParams unitParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                unitParams.setMargins(0, 0, dp(activity, i < 3 ? 8.0f : 0.0f), 0);
                countdownRow.addView(unitBox, unitParams);
            }

            bannerLayout.addView(countdownRow, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 6.0f, 0.0f, 16.0f));

            bannerLayout.addView(UiHelper.styledButton(activity,
                    onGoing ? "Shop the sale" : "See what's coming", 3,
                    new NavClickListener(this, 7)));

            // A missing or unparseable timestamp gives a deadline of 0.
            long deadline = parseTimestamp(sale.optString(onGoing ? "ends_at" : "starts_at"));
            CountdownTicker ticker = new CountdownTicker(deadline, units);
            // The ticker is stored so the next showHome can remove its pending callbacks from
            // ApiClient.mainHandler. The first tick runs directly here.
            this.pageName = ticker;
            ticker.run();

            UiHelper.fadeIn(bannerLayout, 0L);
            contentLayout.addView(bannerLayout, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 0.0f, 0.0f, 22.0f));
        }

        // Hero headline
        contentLayout.addView(UiHelper.eyebrowLabel(activity, "Fashion for young women \u00b7 Kathmandu"));

        SpannableStringBuilder heroText = new SpannableStringBuilder("Dressed for\nevery mood & moment.");
        // indexOf searches a fixed string that contains "mood", so the index is never -1. The
        // colour span and the font span cover the same four characters.
        int moodIdx = heroText.toString().indexOf("mood");
        heroText.setSpan(new ForegroundColorSpan(-9550794), moodIdx, moodIdx + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This TextView is never added to a layout. It only turns the quote font into the Typeface
        // that FontSpan takes.
        TextView dummy = UiHelper.text(activity, "", 1.0f, 0);
        dummy.setTypeface(UiHelper.quoteFont);
        heroText.setSpan(new FontSpan(dummy.getTypeface()), moodIdx, moodIdx + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView heroTitle = UiHelper.titleText(activity, heroText, 37.0f);
        // The 0.95 multiplier draws the hero's two lines slightly closer together than the
        // default.
        heroTitle.setLineSpacing(0.0f, 0.95f);
        contentLayout.addView(heroTitle, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 10.0f, 0.0f, 10.0f));

        contentLayout.addView(UiHelper.bodyText(activity,
                "Trendy dresses, tops, festive kurta sets and easy co-ords, hand-checked in Kathmandu and delivered anywhere in Nepal.",
                15.5f, -8754590));

        // CTA buttons
        LinearLayout ctaRow = UiHelper.horizontalRow(activity);
        // Both buttons have zero width and weight 1, so they split the row evenly. The first
        // button's 10dp right margin is the only gap between them.
        TextView shopBtn = UiHelper.styledButton(activity, "Shop now", 0, new NavClickListener(this, 0));
        LinearLayout.LayoutParams shopParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        shopParams.setMargins(0, 0, dp(activity, 10.0f), 0);
        ctaRow.addView(shopBtn, shopParams);
        TextView askBtn = UiHelper.styledButton(activity, "\u2726  Ask BOA", 1, new NavClickListener(this, 2));
        LinearLayout.LayoutParams askParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        askParams.setMargins(0, 0, dp(activity, 0.0f), 0);
        ctaRow.addView(askBtn, askParams);
        contentLayout.addView(ctaRow, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 20.0f, 0.0f, 26.0f));

        // Category chips
        JSONArray categories = home.optJSONArray("categories");
        // The chip row is added only when "categories" is present. A fixed "New in" chip comes
        // first, then one chip per category.
        if (categories != null) {
            LinearLayout chipsRow = UiHelper.horizontalRow(activity);
            chipsRow.setPadding(dp(activity, 20.0f), 0, dp(activity, 12.0f), 0);

            TextView newInChip = UiHelper.pillButton(activity, "New in", true, new NavClickListener(this, 3));
            chipsRow.addView(newInChip, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 0.0f, 8.0f, 0.0f));

            for (int i = 0; i < categories.length(); i++) {
                JSONObject cat = categories.optJSONObject(i);
                // The count is appended after two spaces only when it is positive. Name "Tops"
                // with count 12 gives "Tops  12"; with count 0 it gives just "Tops".
                String chipLabel = cat.optString("name")
                        + (cat.optInt("count") > 0 ? "  " + cat.optInt("count") : "");
                TextView catChip = UiHelper.pillButton(activity, chipLabel, false,
                        new ActionClickListener(this, 3, cat));
                chipsRow.addView(catChip, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 0.0f, 8.0f, 0.0f));
            }
            View chipsScroll = UiHelper.scrollable(activity, chipsRow);
            contentLayout.addView(chipsScroll, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    -20.0f, 0.0f, -20.0f, 30.0f));
        }

        // New Arrivals
        JSONArray arrivals = home.optJSONArray("new_arrivals");
        // The "New arrivals" header is always added. Below it comes either a product row or the
        // empty-state card.
        contentLayout.addView(UiHelper.sectionHeader(activity, "Just in", "New arrivals", "See all",
                new NavClickListener(this, 4)),
                UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 0.0f, 0.0f, 14.0f));

        if (arrivals != null && arrivals.length() > 0) {
            View arrivalsScroll = UiHelper.horizontalProducts(host, arrivals);
            contentLayout.addView(arrivalsScroll, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    -20.0f, 0.0f, -20.0f, 30.0f));
        } else {
            // This card is shown when "new_arrivals" is missing or empty.
            LinearLayout emptyCard = UiHelper.card(activity);
            emptyCard.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView crownIcon = new ImageView(activity);
            crownIcon.setImageResource(2131165386);
            crownIcon.setColorFilter(-5207467);
            emptyCard.addView(crownIcon, UiHelper.makeLayoutParams(activity, 34, 34, 0.0f, 4.0f, 0.0f, 10.0f));

            TextView emptyTitle = UiHelper.titleText(activity, "New pieces are on the way", 22.0f);
            emptyTitle.setGravity(Gravity.CENTER);
            emptyCard.addView(emptyTitle);

            TextView emptyMsg = UiHelper.bodyText(activity,
                    "Our first collection is being hand-checked in Kathmandu. Ask BOA or message us to hear first.",
                    14.0f, -8754590);
            emptyMsg.setGravity(Gravity.CENTER);
            emptyCard.addView(emptyMsg, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 6.0f, 0.0f, 14.0f));

            emptyCard.addView(UiHelper.styledButton(activity, "Tell me first on WhatsApp", 2,
                    new NavClickListener(this, 8)),
                    UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 0.0f, 0.0f, 0.0f));
            contentLayout.addView(emptyCard, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 0.0f, 0.0f, 30.0f));
        }

        // On Sale
        JSONArray onSaleItems = home.optJSONArray("on_sale");
        // Unlike new arrivals, the on-sale header appears only when there is at least one item.
        if (onSaleItems != null && onSaleItems.length() > 0) {
            contentLayout.addView(UiHelper.sectionHeader(activity, "Offer", "On sale now", "See all",
                    new NavClickListener(this, 5)),
                    UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 0.0f, 0.0f, 14.0f));

            View saleScroll = UiHelper.horizontalProducts(host, onSaleItems);
            contentLayout.addView(saleScroll, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    -20.0f, 0.0f, -20.0f, 30.0f));
        }

        // Recently viewed
        JSONArray recentlyViewed = UiHelper.loadRecent();
        // Recently viewed comes from UiHelper.loadRecent, not from the home JSON. Its length() is
        // called directly, so loadRecent must not return null.
        if (recentlyViewed.length() > 0) {
            contentLayout.addView(UiHelper.sectionHeader(activity, "For you", "Recently viewed", null, null),
                    UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 0.0f, 0.0f, 14.0f));

            View recentScroll = UiHelper.horizontalProducts(host, recentlyViewed);
            contentLayout.addView(recentScroll, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    -20.0f, 0.0f, -20.0f, 30.0f));
        }

        // Why shop with us
        LinearLayout whyCard = UiHelper.verticalColumn(activity);
        whyCard.setBackground(UiHelper.roundedRect(-792100, dp(activity, 24.0f)));
        whyCard.setPadding(dp(activity, 20.0f), dp(activity, 20.0f),
                dp(activity, 20.0f), dp(activity, 10.0f));

        whyCard.addView(UiHelper.eyebrowLabel(activity, "Why shop with us"),
                UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 0.0f, 0.0f, 12.0f));

        // Each row holds a drawable resource id, a title and a description. The loop reads them by
        // position with casts, so every entry must keep this order and these types.
        Object[][] whyItems = {
                {2131165349, "Cash on Delivery", "Pay when it reaches you, anywhere in Nepal."},
                {2131165390, "Delivery across Nepal", "Kathmandu Valley and every province."},
                {2131165388, "Easy size exchange", "Within 3 days, unworn with tags."},
                {2131165385, "Hand-checked pieces", "Every item is checked before packing."}
        };

        for (Object[] item : whyItems) {
            LinearLayout itemRow = UiHelper.horizontalRow(activity);
            FrameLayout iconContainer = new FrameLayout(activity);
            iconContainer.setBackground(UiHelper.roundedRect(-1, dp(activity, 22.0f)));
            ImageView itemIcon = new ImageView(activity);
            itemIcon.setImageResource((Integer) item[0]);
            itemIcon.setColorFilter(-9550794);
            iconContainer.addView(itemIcon, new FrameLayout.LayoutParams(
                    dp(activity, 22.0f), dp(activity, 22.0f), Gravity.CENTER));
            itemRow.addView(iconContainer, UiHelper.makeLayoutParams(activity, 44, 44, 0.0f, 0.0f, 14.0f, 0.0f));

            LinearLayout textCol = UiHelper.verticalColumn(activity);
            textCol.addView(UiHelper.createLabel(activity, (String) item[1], 15.0f, -13425889));
            textCol.addView(UiHelper.bodyText(activity, (String) item[2], 13.0f, -8754590));
            itemRow.addView(textCol, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

            whyCard.addView(itemRow, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 0.0f, 0.0f, 14.0f));
        }
        contentLayout.addView(whyCard, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 0.0f, 0.0f, 30.0f));

        // Journal / articles
        JSONArray journalArticles = home.optJSONArray("journal");
        // The first article gets the large card (flag true), and the loop adds at most two more.
        // With 5 articles, indices 0 to 2 are shown; with 2 articles, only 0 and 1.
        if (journalArticles != null && journalArticles.length() > 0) {
            contentLayout.addView(UiHelper.sectionHeader(activity, "Style journal", "Ideas to wear",
                    "All stories", new NavClickListener(this, 6)),
                    UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 0.0f, 0.0f, 14.0f));

            contentLayout.addView(UiHelper.articleCard(host, journalArticles.optJSONObject(0), true));

            for (int i = 1; i < Math.min(3, journalArticles.length()); i++) {
                contentLayout.addView(
                        UiHelper.articleCard(host, journalArticles.optJSONObject(i), false),
                        UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 24.0f, 0.0f, 0.0f));
            }

            // This 1px-wide view adds 30dp of vertical space after the journal block.
            View spacer = new View(activity);
            spacer.setLayoutParams(new LinearLayout.LayoutParams(1, dp(activity, 30.0f)));
            contentLayout.addView(spacer);
        }

        // Contact card
        home.optJSONObject("shop");
        // The contact card and the footer are added whatever the JSON holds.
        LinearLayout contactCard = UiHelper.card(activity);
        contactCard.addView(UiHelper.eyebrowLabel(activity, "Talk to us"));
        contactCard.addView(UiHelper.titleText(activity, "Help with size, fit or an order?", 23.0f),
                UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 6.0f, 0.0f, 6.0f));
        contactCard.addView(UiHelper.bodyText(activity,
                "Every day, 10 AM to 7 PM. A real person replies.", 14.0f, -8754590),
                UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 0.0f, 0.0f, 16.0f));
        contactCard.addView(UiHelper.styledButton(activity, "Chat on WhatsApp", 2,
                new NavClickListener(this, 9)),
                UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 0.0f, 0.0f, 10.0f));
        contactCard.addView(UiHelper.styledButton(activity, "Call +977 9800000000", 1,
                new NavClickListener(this, 1)));
        contentLayout.addView(contactCard);

        // Footer
        TextView footerText = UiHelper.bodyText(activity,
                "Blue Orchid Atelier \u00b7 Owned and run by Jane Doe, Kathmandu, Nepal",
                12.0f, -8754590);
        footerText.setGravity(Gravity.CENTER);
        contentLayout.addView(footerText, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 22.0f, 0.0f, 0.0f));
    }

    /**
     * Rebuilds a content page from its JSON. It adds a header from "title" and "intro", contact
     * buttons only for the "contact" slug, the "blocks" array drawn by UiHelper.renderBlocks, and
     * a closing ask button.
     */
    public void showPage(JSONObject pageData) {
        contentLayout.removeAllViews();
        addSectionHeader(null, pageData.optString("title"), pageData.optString("intro"));

        // The comparison calls equals on the literal, so a null pageName gives false rather than
        // an exception.
        if ("contact".equals(pageName)) {
            LinearLayout buttonGroup = UiHelper.verticalColumn(activity);
            // The three contact buttons use ContactClickListener modes 0, 1 and 2, and the closing
            // ask button uses mode 3.
            buttonGroup.addView(UiHelper.styledButton(activity, "WhatsApp +977 9800000000", 2,
                    new ContactClickListener(this, 0)),
                    UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 0.0f, 0.0f, 10.0f));
            buttonGroup.addView(UiHelper.styledButton(activity, "Call us", 0,
                    new ContactClickListener(this, 1)),
                    UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 0.0f, 0.0f, 10.0f));
            buttonGroup.addView(UiHelper.styledButton(activity, "Email hello@blueorchid.example", 1,
                    new ContactClickListener(this, 2)),
                    UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 0.0f, 0.0f, 16.0f));
            contentLayout.addView(buttonGroup);
        }

        UiHelper.renderBlocks(activity, contentLayout, pageData.optJSONArray("blocks"));

        TextView askBtn = UiHelper.styledButton(activity, "Still have a question? Ask BOA",
                3, new ContactClickListener(this, 3));
        contentLayout.addView(askBtn, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 24.0f, 0.0f, 0.0f));
    }
}
