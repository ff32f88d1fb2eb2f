/*
 * Shows one journal entry, picked by slug. A three-block skeleton fills the page until the entry,
 * fetched at build and on reload, is handled.
 */
package app.shop;

import android.widget.FrameLayout;
import android.widget.VideoView;

import app.flow.AppScreenHolder;

public final class JournalPage extends Page {
    /**
     * Cleared by VideoErrorListener when playback fails.
     */
    public VideoView player;
    public final String slug;

    public JournalPage(String slug) { this.slug = slug; }

    @Override
    public final FrameLayout buildView() {
        FrameLayout shell = buildPageLayout("The Journal", true);
        this.contentLayout.addView(buildSkeleton(3));
        loadJournal();
        return shell;
    }

    @Override
    public final void reload() { loadJournal(); }

    public final void loadJournal() {
        ApiClient.get("journal/" + this.slug, new AppScreenHolder(8, this));
    }
}
