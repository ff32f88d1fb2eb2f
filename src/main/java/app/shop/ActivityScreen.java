/*
 * A Page that shows one of two server-fed lists, chosen by tab: 0 is a journal of articles, any
 * other value is a feed of updates. buildView draws the cached JSON at once when there is any, or
 * a header and three skeleton rows otherwise, and then always requests fresh data; reload repeats
 * that same request. Responses go to AppScreenHolder with codes 12 and 14. showJournal and
 * showUpdates each clear contentLayout and redraw the whole list, so a second call with newer data
 * replaces the list rather than appending to it.
 */
package app.shop;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.flow.AppScreenHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActivityScreen extends Page {
    public final int tab;

    public ActivityScreen(int tab) {
        this.tab = tab;
    }

    @Override
    public final void reload() {
        switch (this.tab) {
            case 0:
                // Uses the same endpoint and holder code as buildView, so a reload and the first
                // load end in the same handler.
                ApiClient.get("journal", new AppScreenHolder(12, this));
                break;
            default:
                ApiClient.get("updates?after=0", new AppScreenHolder(14, this));
        }

    }

    @Override
    public final FrameLayout buildView() {
        FrameLayout container;
        JSONObject cached;
        switch (this.tab) {
            case 0:
                container = this.buildPageLayout(null, false);
                cached = UiHelper.loadCache("journal");
                // Cached data is drawn at once so the screen is not blank while the request below
                // is in flight; without a cache the skeleton fills the gap.
                if (cached != null) {
                    this.showJournal(cached);
                } else {
                    this.addSectionHeader("The Journal", "Style notes", "Short reads on what to wear, how to style it and gift ideas.");
                    this.contentLayout.addView(this.buildSkeleton(3));
                }

                // The request is sent even after a cache hit, so the cached list is later replaced
                // with current data.
                ApiClient.get("journal", new AppScreenHolder(12, this));
                return container;
            default:
                container = this.buildPageLayout("", true);
                cached = UiHelper.loadCache("updates");
                if (cached != null) {
                    this.showUpdates(cached);
                } else {
                    this.contentLayout.addView(this.buildSkeleton(3));
                }

                ApiClient.get("updates?after=0", new AppScreenHolder(14, this));
                return container;
        }
    }

    public void showJournal(JSONObject data) {
        this.contentLayout.removeAllViews();
        this.addSectionHeader("The Journal", "Style notes", "Short reads on what to wear, how to style it and gift ideas.");
        JSONArray articles = data.optJSONArray("articles");
        // A missing array and an empty one both fall through to the empty-state branch.
        if (articles != null && articles.length() != 0) {
            for (int i = 0; i < articles.length(); ++i) {
                // Only index 0 passes true as articleCard's third argument.
                LinearLayout card = UiHelper.articleCard(this.host, articles.optJSONObject(i), i == 0);
                this.contentLayout.addView(card, UiHelper.makeLayoutParams(this.activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0F, 0.0F, 0.0F, 26.0F));
                // Only the first six cards fade in, offset by i * 60 (0 for the first card, up to
                // 300 for the sixth); later cards appear without any offset, so a long list adds
                // no further wait.
                if (i < 6) {
                    UiHelper.fadeIn(card, i * 60);
                }
            }

        } else {
            this.contentLayout.addView(this.buildEmptyState(2131165386, "New stories soon", "Fresh style notes are added every day.", null, null));
        }
    }

    public void showUpdates(JSONObject data) {
        this.contentLayout.removeAllViews();
        this.addSectionHeader("Updates", "New arrivals & offers", "Everything new at Maison Vela, in one place.");
        JSONArray updates = data.optJSONArray("updates");
        if (updates != null && updates.length() != 0) {
            if (updates.length() > 0) {
                // Records the first entry's id under updates_seen; optInt gives 0 if that entry
                // has no id.
                UiHelper.setPref("updates_seen", String.valueOf(updates.optJSONObject(0).optInt("id")));
            }

            for (int i = 0; i < updates.length(); ++i) {
                JSONObject item = updates.optJSONObject(i);
                LinearLayout card = UiHelper.verticalColumn(this.activity);
                card.setBackground(UiHelper.roundedRect(-1, UiHelper.dp(this.activity, 20.0F)));
                card.setElevation(UiHelper.dp(this.activity, 1.0F));
                card.setPadding(UiHelper.dp(this.activity, 14.0F), UiHelper.dp(this.activity, 14.0F), UiHelper.dp(this.activity, 14.0F), UiHelper.dp(this.activity, 16.0F));
                // isNull is checked first because Android's optString turns a JSON null into the
                // text "null", which would pass the isEmpty test and be loaded as an image
                // address.
                String imageUrl = item.isNull("image") ? "" : item.optString("image");
                if (!imageUrl.isEmpty()) {
                    card.addView(UiHelper.imageCard(this.activity, imageUrl, 14.0F, 0.66F), UiHelper.makeLayoutParams(this.activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0F, 0.0F, 0.0F, 12.0F));
                }

                // Maps kind to a label: arrival gives New arrival, offer gives Offer, and anything
                // else, including a missing kind, gives News.
                String kind = "arrival".equals(item.optString("kind")) ? "New arrival" : ("offer".equals(item.optString("kind")) ? "Offer" : "News");
                card.addView(UiHelper.eyebrowLabel(this.activity, kind));
                card.addView(UiHelper.titleText(this.activity, item.optString("title"), 21.0F), UiHelper.makeLayoutParams(this.activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0F, 6.0F, 0.0F, 4.0F));
                if (!item.optString("body").isEmpty()) {
                    card.addView(UiHelper.bodyText(this.activity, item.optString("body"), 14.5F, -8754590));
                }

                String link = item.isNull("url") ? "" : item.optString("url");
                if (!link.isEmpty()) {
                    TextView arrow = UiHelper.boldText(this.activity, "SEE IT  →", 11.5F, -9550794);
                    arrow.setLetterSpacing(0.14F);
                    arrow.setPadding(0, UiHelper.dp(this.activity, 10.0F), 0, 0);
                    card.addView(arrow);
                    // Only cards with a link get the arrow and a click handler, which is
                    // ActionClickListener code 8 carrying the url.
                    card.setOnClickListener(new ActionClickListener(this, 8, link));
                }

                this.contentLayout.addView(card, UiHelper.makeLayoutParams(this.activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0F, 0.0F, 0.0F, 16.0F));
                // The same first-six fade-in as the journal, but with offsets 50 apart.
                if (i < 6) {
                    UiHelper.fadeIn(card, i * 50);
                }
            }

        } else {
            this.contentLayout.addView(this.buildEmptyState(2131165376, "Nothing new yet", "New arrivals and offers will appear here. Turn on notifications in your account to hear first.", null, null));
        }
    }
}
