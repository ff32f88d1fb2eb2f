/*
 * Product listing screen whose filters live in fields: category or collection, sort, size and the
 * search query. buildView lays out the search field, three chip rows and the product list, then
 * starts the first load. Each chip tap changes a filter field, rebuilds every chip from that state
 * and reloads. loadProducts turns the current fields into a products query and hands the response
 * to a ViewHandler tagged with a fresh request id.
 */
package app.shop;

import android.net.Uri;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.thehouseofyasuka.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.products.ViewHandler;
import app.tasks.TaggedRunnable;

public final class ShopScreen extends Page {
    public String category, collection;
    public String sort = "newest", size = null;
    public String query = "";
    public LinearLayout categoryChips, sortChips, sizeChips, productList;
    public TextView countView;
    /**
     * Incremented on every loadProducts call; the new value goes to that call's ViewHandler, so
     * each request carries a distinct, increasing id.
     */
    public int requestId = 0;

    /**
     * Holds the pending debounced search reload so SearchTextWatcher can cancel it before posting
     * a new one.
     */
    public FilterResetRunnable searchRunnable;

    public ShopScreen(String category, String collection) {
        this.category = category;
        this.collection = collection;
    }

    @Override
    public final FrameLayout buildView() {
        // With neither category nor collection set, this is the top-level shop: no header, no back
        // button and a Shop eyebrow. Any filter makes it a pushed page titled by resolveTitle.
        boolean allProducts = category == null && collection == null;

        FrameLayout root = buildPageLayout(allProducts ? null : resolveTitle(), !allProducts);

        // In the all-products case resolveTitle falls through to The collection, which becomes the
        // section heading.
        addSectionHeader(allProducts ? "Shop" : null, resolveTitle(),
            "sale".equals(collection)
                ? "Selected pieces at special prices, for a limited time."
                : "Thoughtfully chosen pieces, delivered across Nepal.");

        // Search bar with magnifying glass icon.
        FrameLayout searchWrapper = new FrameLayout(activity);
        EditText searchField = UiHelper.inputField(InputType.TYPE_CLASS_TEXT, activity, "Search dresses, tops, colours…");
        // The 46dp left padding leaves room for the 20dp search icon, which is placed 16dp from
        // the start.
        searchField.setPadding(UiHelper.dp(activity, 46), UiHelper.dp(activity, 14), UiHelper.dp(activity, 16), UiHelper.dp(activity, 14));
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchWrapper.addView(searchField, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView searchIcon = new ImageView(activity);
        searchIcon.setImageResource(R.drawable.ic_search);
        searchIcon.setColorFilter(0xFF7A6A62);
        FrameLayout.LayoutParams searchIconLayoutParams = new FrameLayout.LayoutParams(UiHelper.dp(activity, 20), UiHelper.dp(activity, 20), Gravity.START | Gravity.CENTER_VERTICAL);
        searchIconLayoutParams.leftMargin = UiHelper.dp(activity, 16);
        searchWrapper.addView(searchIcon, searchIconLayoutParams);
        contentLayout.addView(searchWrapper, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 14));
        searchField.addTextChangedListener(new SearchTextWatcher(this));
        searchField.setOnEditorActionListener(new EditorActionListener(1, this));

        categoryChips = UiHelper.horizontalRow(activity);
        categoryChips.setPadding(UiHelper.dp(activity, 20), 0, UiHelper.dp(activity, 12), 0);
        // Side margins of -20 match contentLayout's 20dp side padding, letting the scroll row run
        // to the screen edges while the row's own 20dp start padding lines up the first chip with
        // the rest of the content.
        contentLayout.addView(UiHelper.scrollable(activity, categoryChips), UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, -20, 0, -20, 10));

        sortChips = UiHelper.horizontalRow(activity);
        sortChips.setPadding(UiHelper.dp(activity, 20), 0, UiHelper.dp(activity, 12), 0);
        contentLayout.addView(UiHelper.scrollable(activity, sortChips), UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, -20, 0, -20, 10));

        sizeChips = UiHelper.horizontalRow(activity);
        sizeChips.setPadding(UiHelper.dp(activity, 20), 0, UiHelper.dp(activity, 12), 0);
        contentLayout.addView(UiHelper.scrollable(activity, sizeChips), UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, -20, 0, -20, 14));
        // buildChips must run after the three rows exist, because it clears and refills each of
        // them.
        buildChips();

        countView = UiHelper.bodyText(activity, "", 13, 0xFF7A6A62);
        contentLayout.addView(countView, UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 12));

        productList = UiHelper.verticalColumn(activity);
        contentLayout.addView(productList);
        productList.addView(buildSkeleton(3));

        loadProducts();
        return root;
    }

    @Override
    public final void reload() {
        loadProducts();
    }


    /**
     * Every chip goes through ActionClickListener kind 7, which runs action, then rebuilds the chips and
     * reloads.
     */
    public final void addChip(LinearLayout row, String label, boolean active, Runnable action) {
        row.addView(UiHelper.pillButton(activity, label, active, new ActionClickListener(this, 7, action)),
                UiHelper.makeLayoutParams(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 8, 0));
    }

    /**
     * Rebuilds all three rows from the current filter fields, so the active chips match the state
     * after a tap. Category chips beyond All and Sale come from the cached home payload; with no
     * cache, only those two appear.
     */
    public final void buildChips() {
        categoryChips.removeAllViews();
        addChip(categoryChips, "All", category == null && collection == null, new FilterResetRunnable(this, 0));
        addChip(categoryChips, "Sale", "sale".equals(collection), new FilterResetRunnable(this, 1));
        JSONObject home = UiHelper.loadCache("home");
        JSONArray categories = home == null ? null : home.optJSONArray("categories");
        if (categories != null) {
            for (int i = 0; i < categories.length(); i++) {
                JSONObject cat = categories.optJSONObject(i);
                String slug = cat.optString("slug");
                addChip(categoryChips, cat.optString("name"), slug.equals(category), new FilterSetRunnable(this, slug, 0));
            }
        }

        sortChips.removeAllViews();
        String[][] sortOptions = {{"newest", "Newest"}, {"price-low", "Price: low to high"}, {"price-high", "Price: high to low"}, {"popular", "Most loved"}};
        for (String[] opt : sortOptions) addChip(sortChips, opt[1], opt[0].equals(sort), new TaggedRunnable(this, 10, opt));

        sizeChips.removeAllViews();
        // Any size is active when size is null; the FREE code is labelled Free size but is sent as
        // FREE.
        addChip(sizeChips, "Any size", size == null, new FilterResetRunnable(this, 2));
        String[] sizes = {"XS", "S", "M", "L", "XL", "XXL", "FREE"};
        for (String s : sizes) addChip(sizeChips, "FREE".equals(s) ? "Free size" : s, s.equals(size), new FilterSetRunnable(this, s, 1));
    }

    /**
     * The pre-increment gives the first load id 1 and each later load the next integer.
     */
    public final void loadProducts() {
        int currentRequest = ++requestId;
        StringBuilder path = new StringBuilder("products?sort=").append(sort);
        if (category != null) path.append("&category=").append(Uri.encode(category));
        if (collection != null) path.append("&collection=").append(Uri.encode(collection));
        if (size != null) path.append("&size=").append(Uri.encode(size));
        // Only non-null filters and a non-empty query are appended, each Uri-encoded, while sort
        // goes in raw. For sort newest, category dresses, size M and query red silk, the path is
        // products?sort=newest&category=dresses&size=M&q=red%20silk.
        if (!query.isEmpty()) path.append("&q=").append(Uri.encode(query));
        ApiClient.get(path.toString(), new ViewHandler(currentRequest, this));
    }

    /**
     * The sale and new-arrivals collections take precedence over category. For a category, the
     * matching name from the cached home payload is used; failing that, the slug is capitalised
     * with hyphens turned to spaces, so summer-wear becomes Summer wear. Anything else, including
     * no filter at all, gets The collection.
     */
    public final String resolveTitle() {
        if ("sale".equals(collection)) return "The sale";
        if ("new-arrivals".equals(collection)) return "New arrivals";
        if (category != null) {
            // Look up the human name from the cached home payload.
            JSONObject home = UiHelper.loadCache("home");
            JSONArray categories = home == null ? null : home.optJSONArray("categories");
            if (categories != null) {
                for (int i = 0; i < categories.length(); i++) {
                    if (category.equals(categories.optJSONObject(i).optString("slug"))) {
                        return categories.optJSONObject(i).optString("name");
                    }
                }
            }
            return category.substring(0, 1).toUpperCase() + category.substring(1).replace('-', ' ');
        }
        return "The collection";
    }
}
