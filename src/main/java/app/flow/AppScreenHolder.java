/*
 * Holds one role chosen by kind, working on an untyped target whose real type depends on that
 * role, and implements many unrelated interfaces over that pair. The network callbacks onSuccess
 * and onError switch on kind to fill page, journal, chat and product screens from JSON, and they
 * save or read response caches so a failed refresh can keep earlier content. Other kinds wrap a
 * ContentInfo or its builder, read bytes from an InputStream, copy a stream to a file through a
 * pooled buffer, check work constraints, or create workers and data sources. Each method casts
 * target to the type its role needs, so a method only works on a holder built by the matching
 * constructor or kind; on any other holder the cast fails with ClassCastException.
 */
package app.flow;

import static app.shop.UiHelper.*;

import app.access.Alternative;
import app.access.ClipApi26;
import app.access.ClipLegacy;

import app.actions.DismissClickListener;

import app.collections.ListUtils;
import app.collections.StringUtils;

import app.compat.ContentCompat;

import app.constraints.Constraint;
import app.constraints.StorageConstraint;
import app.constraints.StorageNotLowConstraint;
import app.constraints.TrackerConstraint;

import app.content.ClipInfo;
import app.content.ContentHolder;
import app.content.ContentWrapper;

import app.encode.EncodeOptions;
import app.encode.Encoder;

import app.fetch.JobWorker;

import app.handler.MessageCallback;

import app.header.EndOfStreamException;
import app.header.InputReader;

import app.inject.ResultCallback;

import app.input.UriClipData;

import app.loader.ApiClient;
import app.loader.SerialWorker;
import app.loader.TaskQueue;
import app.loader.Worker;
import app.loader.WorkerFactory;
import app.loader.WorkerParams;

import app.logging.Logger;

import app.model.ConstraintTrackers;
import app.model.EditTextDelegate;
import app.model.MeLoadCallback;
import app.model.WorkSpec;

import app.params.CompositeParams;

import app.pool.BufferPool;

import app.refresh.DelayedRefresh;

import app.repo.CompositeSource;
import app.repo.RepositoryImpl;
import app.repo.RepositoryRef;
import app.repo.Source;

import app.resolve.Resolver;

import app.shop.AccountActionRunnable;
import app.shop.AccountPage;
import app.shop.ActivityScreen;
import app.shop.ChatSheet;
import app.shop.ActionClickListener;
import app.shop.HomePageView;
import app.shop.ImageListAdapter;
import app.shop.ItemClickListener;
import app.shop.JournalPage;
import app.shop.JsonCallback;
import app.shop.LinkClickListener;
import app.shop.MultiClickListener;
import app.shop.ProductClickListener;
import app.shop.ProductPage;
import app.shop.RatioFrameLayout;
import app.shop.ShakeRunnable;
import app.shop.SizeSelectionHighlighter;
import app.shop.UiHelper;

import app.tasks.QuoteRequest;

import app.text.EditTextWatcher;
import app.text.LayoutEditableFactory;

import app.theme.ThemedContext;

import app.trackers.BatteryTracker;
import app.trackers.Tracker;

import androidx.viewpager2.widget.ViewPager2;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContentInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.thehouseofyasuka.app.MainActivity;
import com.thehouseofyasuka.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The constructor used decides both kind and target, and kind is final, so a holder keeps its role
 * for life. Interface methods that don't switch on kind still assume one fixed target type:
 * getClip, getFlags, getSource and getContentInfo need a ContentInfo; build, setFlags, setExtras
 * and setLinkUri need a ContentInfo.Builder; readByte, skipBytes and readFully need an
 * InputStream.
 */
public class AppScreenHolder implements JsonCallback, ClipInfo, ContentHolder, ResultCallback, WorkerFactory, Encoder, InputReader {

    public static AppScreenHolder instance;

    // Selects which behaviour this shared holder implements.
    public final int kind;

    /**
     * Public and mutable, unlike kind. Anything assigned here must match the type the methods of
     * this kind cast it to. Assigning an object of another type only fails later, at the next
     * cast.
     */
    public Object target;

    /**
     * Accepts any kind and target pair without checking that they agree. The caller must pass the
     * target type that the methods of that kind expect: a ProductPage for kind 13, a ChatSheet for
     * kind 10, and so on.
     */
    public AppScreenHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Runs only from onSuccess when kind is 13, so target is a ProductPage. It stops the refresh
     * spinner, records the product in the recently viewed list, then clears and rebuilds the whole
     * page top to bottom. Gallery, title, price, notices, colours, sizes, quantity, buttons,
     * service card, detail sections and related products come first; the divider and the save and
     * share row come last.
     */
    private void renderProduct(JSONObject response){
        ProductPage page = (ProductPage) target;
        page.refreshLayout.setRefreshing(false);

        JSONObject product = response.optJSONObject("product");
        // A response without a product object goes through onError, which for kind 13 replaces the
        // page content with an error state and a retry. The early return keeps the rest of this
        // method from reading a null product.
        if (product == null) { onError("Something went wrong. Please try again.", 0); return; }
        page.product = product;

        // optInt returns 0 when "id" is missing or not numeric, so a product with no id is shown
        // but never added to the recently viewed list.
        if (product != null && product.optInt("id") != 0) {
            try {

                // Keep a trimmed copy at the front of the recently viewed list.
                JSONObject snapshot = new JSONObject();

                // Only these fields are copied into the stored snapshot. A field the product lacks
                // is left out rather than stored as null, so readers of the recent list must
                // tolerate missing keys.
                for (String field : new String[]{"id", "slug", "name", "category",
                        "category_name", "price", "was", "discount",
                        "on_sale", "image", "image2", "sizes",
                        "in_stock", "is_new"}) {

                    if (product.has(field)) {
                        snapshot.put(field, product.get(field));
                    }
                }

                JSONArray current = UiHelper.loadRecent();

                // The new snapshot goes first, so the most recently viewed product is always at
                // index 0.
                JSONArray updated = new JSONArray().put(snapshot);

                // Older entries are appended in order, skipping any with the same id, so a product
                // viewed again moves to the front instead of appearing twice. The list is capped
                // at 12. Example: 15 stored entries, with the same id at index 3, keep the
                // snapshot plus entries 0, 1, 2, 4 and onward until 12 items are held, which is 11
                // old entries.
                for (int i = 0; i < current.length() && updated.length() < 12; i++) {

                    if (current.getJSONObject(i).optInt("id") != snapshot.optInt("id")) {
                        updated.put(current.get(i));
                    }
                }

                // The list is written back as JSON text under the "recent" preference key. apply
                // writes asynchronously, and any exception in this block is swallowed, so a bad
                // stored list never stops the page from rendering.
                UiHelper.prefs.edit().putString("recent", updated.toString()).apply();

            } catch (Exception ignored) {}
        }

        // Related products are read here but rendered only near the end, after the detail
        // sections.
        JSONArray related = response.optJSONArray("related");
        // Earlier content is removed first, so a refresh that calls this again rebuilds the page
        // instead of appending a second copy.
        page.contentLayout.removeAllViews();
        page.contentLayout.setPadding(UiHelper.dp(page.activity, 20), UiHelper.dp(page.activity, 64), UiHelper.dp(page.activity, 20), UiHelper.dp(page.activity, 36));
        // With no "images" array, or an empty one, the gallery falls back to a single page holding
        // "image". An empty string is used when that is absent too, so the adapter always gets at
        // least one entry.
        JSONArray images = product.optJSONArray("images");
        if (images == null || images.length() == 0) {
            images = new JSONArray();
            images.put(product.optString("image", ""));
        }
        FrameLayout galleryWrap = new FrameLayout(page.activity);
        ViewPager2 pager = new ViewPager2(page.activity);
        pager.setAdapter(new ImageListAdapter(page, images, 0));
        // The pager is wrapped in a frame with a 1.22 ratio, which fixes the gallery's proportions
        // regardless of the image sizes.
        RatioFrameLayout galleryFrame =
                UiHelper.wrapInRatioFrame(page.activity, pager, 1.22f);
        galleryWrap.addView(galleryFrame,
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        // Page dots are drawn only for two or more images. A single image shows no indicator and
        // registers no page callback.
        if (images.length() > 1) {
            LinearLayout dotsRow = UiHelper.horizontalRow(page.activity);
            View[] dots = new View[images.length()];
            for (int i = 0; i < images.length(); i++) {
                dots[i] = new View(page.activity);
                // Every dot starts as the same white rounded square. The dots array is handed to
                // the page callback below, which gets the same View objects that are added to the
                // row here.
                dots[i].setBackground(UiHelper.roundedRect(0xffffffff, UiHelper.dp(page.activity, 4)));
                dotsRow.addView(dots[i],
                        UiHelper.makeLayoutParams(page.activity, 7, 7,
                                3, 0, 3, 0));
            }
            FrameLayout.LayoutParams dotsLp =
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            dotsLp.bottomMargin = UiHelper.dp(page.activity, 14);
            galleryWrap.addView(dotsRow, dotsLp);
            pager.registerOnPageChangeCallback(new SizeSelectionHighlighter(page, dots));
        }
        // The -20 side margins cancel the 20 side padding set on contentLayout above, so the
        // gallery runs edge to edge while the text below stays inset.
        page.contentLayout.addView(galleryWrap,
                UiHelper.makeLayoutParams(page.activity,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        -20, 0, -20, 18));
        page.contentLayout.addView(UiHelper.eyebrowLabel(page.activity, product.optString("category_name")));
        page.contentLayout.addView(UiHelper.titleText(page.activity, product.optString("name"), 31),
                UiHelper.makeLayoutParams(page.activity,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        0, 6, 0, 8));
        LinearLayout priceRow = UiHelper.horizontalRow(page.activity);
        // A JSON null "was" is passed as 0 explicitly, rather than relying on optInt's handling of
        // null.
        priceRow.addView(UiHelper.priceRow(page.activity, product.optInt("price"),
                product.isNull("was") ? 0 : product.optInt("was"), 21));
        // The discount badge appears only when the product is on sale and the discount is
        // positive. Example: on_sale true and discount 25 shows "25% OFF"; discount 0 shows
        // nothing.
        if (product.optBoolean("on_sale") && product.optInt("discount") > 0) {
            TextView badge = UiHelper.boldText(page.activity,
                    product.optInt("discount") + "% OFF", 11, Color.WHITE);
            badge.setBackground(UiHelper.roundedRect(0xFFB3412E, UiHelper.dp(page.activity, 10)));
            badge.setPadding(UiHelper.dp(page.activity, 9), UiHelper.dp(page.activity, 4), UiHelper.dp(page.activity, 9), UiHelper.dp(page.activity, 4));
            priceRow.addView(badge,
                    UiHelper.makeLayoutParams(page.activity,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            12, 0, 0, 0));
        }
        page.contentLayout.addView(priceRow);
        JSONObject upSoon = product.optJSONObject("upcoming_sale");
        if (upSoon != null) {
            // Example: an upcoming sale {"name":"Festive","percent":15} renders "Festive: 15% off
            // this piece soon."
            page.contentLayout.addView(page.createInfoRow(upSoon.optString("name") + ": " + upSoon.optInt("percent") + "% off this piece soon.", R.drawable.ic_star),
                    UiHelper.makeLayoutParams(page.activity,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            0, 12, 0, 0));
        }
        // The isNull check is needed because org.json's optString turns a JSON null into the text
        // "null", which is not empty and would otherwise show the notice.
        if (!product.isNull("available_until")
                && !product.optString("available_until").isEmpty()) {
            page.contentLayout.addView(page.createInfoRow("Available for a limited time only.", R.drawable.ic_star),
                    UiHelper.makeLayoutParams(page.activity,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            0, 12, 0, 0));
        }
        String summary = product.optString("summary");

        if (!summary.isEmpty()) {
            page.contentLayout.addView(UiHelper.bodyText(page.activity, summary, 15.5f, 0xFF7A6A62),
                    UiHelper.makeLayoutParams(page.activity,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            0, 14, 0, 0));
        }

        // Each colour adds a 32 dp swatch and its name to a comma-joined label. A missing "hex"
        // uses "#cccccc". A hex string that Color.parseColor rejects throws, and the swatch then
        // stays light grey.
        JSONArray colors = product.optJSONArray("colors");
        if (colors != null && colors.length() > 0) {
            StringBuilder names = new StringBuilder();
            LinearLayout colorRow = UiHelper.horizontalRow(page.activity);
            for (int i = 0; i < colors.length(); i++) {
                JSONObject color = colors.optJSONObject(i);
                names.append(i > 0 ? ", " : "").append(color.optString("name"));
                View dot = new View(page.activity);
                int dotColor = Color.LTGRAY;
                try {
                    dotColor = Color.parseColor(color.optString("hex", "#cccccc"));
                } catch (Exception ignored) {
                }
                dot.setBackground(
                        UiHelper.borderedRect(dotColor, 0xffffffff,
                                UiHelper.dp(page.activity, 3),
                                UiHelper.dp(page.activity, 16)));
                dot.setElevation(UiHelper.dp(page.activity, 2));
                colorRow.addView(dot,
                        UiHelper.makeLayoutParams(page.activity, 32, 32, 0, 0, 10, 0));
            }
            // Example: colours named "Ivory" and "Rust" produce the label "COLOUR: IVORY, RUST".
            TextView colorLabel = UiHelper.boldText(page.activity,
                    ("Colour: " + names).toUpperCase(), 11.5f, 0xFF7A6A62);
            colorLabel.setLetterSpacing(0.16f);
            page.contentLayout.addView(colorLabel,
                    UiHelper.makeLayoutParams(page.activity,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            0, 22, 0, 10));
            page.contentLayout.addView(colorRow);
        }
        LinearLayout sizeHead = UiHelper.horizontalRow(page.activity);
        TextView sizeTitle = UiHelper.boldText(page.activity, "Choose your size".toUpperCase(), 11.5f, 0xFF7A6A62);
        sizeTitle.setLetterSpacing(0.16f);
        sizeHead.addView(sizeTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView guide = UiHelper.boldText(page.activity, "SIZE GUIDE", 11.5f, 0xFF6E4436);
        guide.setLetterSpacing(0.14f);
        guide.setPadding(UiHelper.dp(page.activity, 8), UiHelper.dp(page.activity, 6), 0, UiHelper.dp(page.activity, 6));
        // Every control here shares ProductClickListener, told apart by the number passed: 0 size
        // guide, 1 buy now, 2 add to bag, 3 the messaging order button, 4 save, 5 share, 6 minus
        // and 7 plus.
        guide.setOnClickListener(new ProductClickListener(page, 0));
        sizeHead.addView(guide);
        page.contentLayout.addView(sizeHead,
                UiHelper.makeLayoutParams(page.activity,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        0, 22, 0, 8));
        // sizeContainer and hintView are stored on the page, and the hint starts hidden, before
        // page.renderSizes() runs. That way the page and its listeners can reach these views
        // through the page's fields.
        page.sizeContainer = UiHelper.horizontalRow(page.activity);
        page.contentLayout.addView(UiHelper.scrollable(page.activity, page.sizeContainer));
        page.hintView = UiHelper.bodyText(page.activity, "", 13, 0xFFB3412E);
        page.hintView.setVisibility(View.GONE);
        page.contentLayout.addView(page.hintView,
                UiHelper.makeLayoutParams(page.activity,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        0, 6, 0, 0));
        page.renderSizes();
        LinearLayout qtyRow = UiHelper.horizontalRow(page.activity);
        LinearLayout qtyBox = UiHelper.horizontalRow(page.activity);
        qtyBox.setBackground(
                UiHelper.borderedRect(0xffffffff, 0x5533231F,
                        UiHelper.dp(page.activity, 1.2f),
                        UiHelper.dp(page.activity, 26)));
        ImageView minus = new ImageView(page.activity);
        minus.setImageResource(R.drawable.ic_minus);
        minus.setPadding(UiHelper.dp(page.activity, 12), UiHelper.dp(page.activity, 14), UiHelper.dp(page.activity, 8), UiHelper.dp(page.activity, 14));
        // The quantity label is stored on the page and always starts at "1" on each render. The
        // minus and plus listeners both receive the page, through which this label is reachable.
        page.quantityView = UiHelper.createLabel(page.activity, "1", 16, 0xFF33231F);
        page.quantityView.setGravity(Gravity.CENTER);
        ImageView plus = new ImageView(page.activity);
        plus.setImageResource(R.drawable.ic_plus);
        plus.setPadding(UiHelper.dp(page.activity, 8), UiHelper.dp(page.activity, 14), UiHelper.dp(page.activity, 12), UiHelper.dp(page.activity, 14));
        minus.setOnClickListener(new ProductClickListener(page, 6));
        plus.setOnClickListener(new ProductClickListener(page, 7));
        qtyBox.addView(minus,
                new LinearLayout.LayoutParams(UiHelper.dp(page.activity, 40),
                        ViewGroup.LayoutParams.MATCH_PARENT));
        qtyBox.addView(page.quantityView,
                new LinearLayout.LayoutParams(UiHelper.dp(page.activity, 26),
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        qtyBox.addView(plus,
                new LinearLayout.LayoutParams(UiHelper.dp(page.activity, 40),
                        ViewGroup.LayoutParams.MATCH_PARENT));
        // The quantity box is given a fixed height of 52, while Buy now takes the rest of the row
        // through its weight of 1.
        qtyRow.addView(qtyBox,
                UiHelper.makeLayoutParams(page.activity,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        52, 0, 0, 10, 0));
        TextView buyNow = UiHelper.styledButton(page.activity, "Buy now", 0,
                new ProductClickListener(page, 1));
        qtyRow.addView(buyNow,
                new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        page.contentLayout.addView(qtyRow,
                UiHelper.makeLayoutParams(page.activity,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        0, 22, 0, 10));
        TextView addToBag = UiHelper.styledButton(page.activity, "Add to bag", 1, new ProductClickListener(page, 2));
        page.contentLayout.addView(addToBag,
                UiHelper.makeLayoutParams(page.activity,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        0, 0, 0, 10));
        TextView whatsOrder = UiHelper.styledButton(page.activity, "Order on WhatsApp", 2, new ProductClickListener(page, 3));
        page.contentLayout.addView(whatsOrder);
        // This row is built here but added only at the very end, after the divider, so it appears
        // below the related products.
        LinearLayout utilRow = UiHelper.horizontalRow(page.activity);
        utilRow.setGravity(Gravity.CENTER);
        // The heart icon and the "Saved" or "Save" label come from the product's "saved" flag. The
        // icon view is kept on the page, where the save listener can also reach it.
        page.saveIcon =
                new ImageView(page.activity);
        page.saveIcon.setImageResource(product.optBoolean("saved")
                ? R.drawable.ic_heart_filled
                : R.drawable.ic_heart);
        LinearLayout saveBtn = page.createIconButton(page.saveIcon,
                product.optBoolean("saved") ? "Saved" : "Save",
                new ProductClickListener(page, 4));
        utilRow.addView(saveBtn,
                new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ImageView share = new ImageView(page.activity);
        share.setImageResource(R.drawable.ic_share);
        LinearLayout shareBtn = page.createIconButton(share, "Share", new ProductClickListener(page, 5));
        utilRow.addView(shareBtn,
                new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // The service card holds fixed text and does not depend on the response.
        LinearLayout serviceCard = UiHelper.verticalColumn(page.activity);
        serviceCard.setBackground(UiHelper.roundedRect(0xFFF3E9DC, UiHelper.dp(page.activity, 18)));
        serviceCard.setPadding(UiHelper.dp(page.activity, 16), UiHelper.dp(page.activity, 14), UiHelper.dp(page.activity, 16), UiHelper.dp(page.activity, 6));
        serviceCard.addView(page.createInfoRow("Delivered across Nepal. Cash on Delivery or QR payment.", R.drawable.ic_pin),
                UiHelper.makeLayoutParams(page.activity,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        0, 0, 0, 8));
        serviceCard.addView(page.createInfoRow("Size exchange within 3 days if unworn, unwashed and with tags.", R.drawable.ic_swap),
                UiHelper.makeLayoutParams(page.activity,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        0, 0, 0, 8));
        serviceCard.addView(page.createInfoRow("Hand-checked in Kathmandu before packing.", R.drawable.ic_check_circle),
                UiHelper.makeLayoutParams(page.activity,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        0, 0, 0, 8));
        page.contentLayout.addView(serviceCard,
                UiHelper.makeLayoutParams(page.activity,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        0, 22, 0, 6));
        // Each detail section is added only when its content exists. Description, fit and care
        // need non-empty text, and details and measurements need a non-empty array or object. The
        // sections appear in a fixed order: Description, Details, Fit, Measurements, Care.
        String desc = product.optString("description");
        if (!desc.isEmpty()) {
            page.addDetailSection(UiHelper.bodyText(page.activity, desc, 15, 0xFF33231F), "Description");
        }

        JSONArray details = product.optJSONArray("details");
        if (details != null && details.length() > 0) {
            LinearLayout detailList =
                    UiHelper.verticalColumn(page.activity);
            for (int i = 0; i < details.length(); i++) {
                String detail = details.optString(i);
                LinearLayout row = UiHelper.horizontalRow(page.activity);
                row.setGravity(Gravity.TOP);
                View bullet = new View(page.activity);
                bullet.setBackground(UiHelper.roundedRect(0xFFB08A55, UiHelper.dp(page.activity, 3)));
                row.addView(bullet, UiHelper.makeLayoutParams(page.activity, 6, 6, 2, 9, 12, 0));
                row.addView(UiHelper.bodyText(page.activity, detail, 15, 0xFF33231F),
                        new LinearLayout.LayoutParams(0,
                                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                detailList.addView(row);
            }
            page.addDetailSection(detailList, "Details");
        }
        if (!product.optString("fit").isEmpty()) {
            page.addDetailSection(UiHelper.bodyText(page.activity, product.optString("fit"), 15, 0xFF33231F), "Fit");
        }

        // Measurements render one row per key, in the order keys() returns them. Values go through
        // String.valueOf, so a number such as 92 shows as "92" and a JSON null shows as "null".
        JSONObject measures = product.optJSONObject("measurements");
        if (measures != null && measures.length() > 0) {
            LinearLayout measurementList = UiHelper.verticalColumn(page.activity);
            Iterator<String> keys = measures.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                Object v = measures.opt(k);
                LinearLayout row = UiHelper.horizontalRow(page.activity);
                TextView keyLabel = UiHelper.createLabel(page.activity, k, 14.5f, 0xFF33231F);
                row.addView(keyLabel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                TextView valueLabel = UiHelper.bodyText(page.activity, String.valueOf(v), 14.5f, 0xFF7A6A62);
                row.addView(valueLabel);
                measurementList.addView(row,
                        UiHelper.makeLayoutParams(page.activity,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                0, 4, 0, 4));
            }
            page.addDetailSection(measurementList, "Measurements");
        }

        if (!product.optString("care").isEmpty()) {
            page.addDetailSection(UiHelper.bodyText(page.activity, product.optString("care"), 15, 0xFF33231F), "Care");
        }

        // Related products are shown only when the array is non-empty. The carousel uses the
        // page's host, and the same -20 margins make it full width.
        if (related != null && related.length() > 0) {
            page.contentLayout.addView(UiHelper.sectionHeader(page.activity, "You may also like", "Complete the look", null, null),
                    UiHelper.makeLayoutParams(page.activity,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            0, 30, 0, 14));
            page.contentLayout.addView(UiHelper.horizontalProducts(page.host, related),
                    UiHelper.makeLayoutParams(page.activity,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            -20, 0, -20, 0));
        }

        page.contentLayout.addView(UiHelper.divider(page.activity),
                UiHelper.makeLayoutParams(page.activity,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        0, 26, 0, 4));
        page.contentLayout.addView(utilRow,
                UiHelper.makeLayoutParams(page.activity,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        0, 0, 0, 6));
    }

    @Override
    public ClipData getClip() {
        // For kind 16, where target is the wrapped ContentInfo. getFlags, getSource and
        // getContentInfo read the same object.
        return ((ContentInfo) target).getClip();
    }

    @Override
    public int readUnsignedShort() throws IOException {
        // Reads two bytes as a big-endian unsigned value. Java evaluates the left operand first,
        // so the first byte read becomes the high byte. Example: bytes 0x12 then 0x34 give 0x1234,
        // which is 4660. If either byte is missing, the EndOfStreamException from readByte
        // propagates.
        return (readByte() << 8) | readByte();
    }

    @Override
    public ContentWrapper build() {
        // For kind 15, where target is a ContentInfo.Builder. The built ContentInfo is wrapped in
        // a new kind 16 holder, so the result supports the read methods above.
        return new ContentWrapper(new AppScreenHolder(((ContentInfo.Builder) target).build()));
    }

    /**
     * Target must be a BufferPool. The stream is copied into the file through a 64 KiB buffer
     * borrowed from the pool. Any IOException, including one from opening the file, is caught, so
     * the caller gets false instead of an exception. The options argument is not read.
     */
    @Override
    public boolean writeStreamToFile(Object source, File file, EncodeOptions options) {

        InputStream data = (InputStream) source;
        BufferPool arrayPool = (BufferPool) target;

        byte[] buffer = arrayPool.get(65536, byte[].class);
        boolean success = false;
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            int read;
            // read returns -1 only at end of stream. Each chunk writes only the read count of
            // bytes, so a short final chunk does not write stale bytes from an earlier chunk.
            while ((read = data.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            // success turns true only after this close succeeds, so a failure while flushing on
            // close still returns false.
            os.close();
            success = true;
        } catch (IOException e) {
            // Failures are logged only when debug logging is enabled for the "StreamEncoder" tag;
            // otherwise they pass silently.
            if (Log.isLoggable("StreamEncoder", Log.DEBUG)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
            }
        } finally {
            // Closes the stream again if an exception came first. Calling close a second time
            // after a normal close does nothing for a FileOutputStream, and any error from it is
            // ignored.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
            // The buffer goes back to the pool in every outcome, because it is returned in
            // finally. It must not be used after this line.
            arrayPool.put(buffer);
        }

        return success;
    }

    @Override
    public int getFlags() {
        return ((ContentInfo) target).getFlags();
    }

    @Override
    public long skipBytes(long count) throws IOException {
        // A negative count skips nothing and returns 0 without touching the stream.
        if (count < 0) {
            return 0L;
        }
        long remaining = count;
        while (remaining > 0) {
            // InputStream.skip may return 0 before the end of the stream. When it does, one byte
            // is read to tell a stall from the end: -1 stops the loop, and any other value counts
            // as one byte skipped.
            long skipped = ((InputStream) target).skip(remaining);
            if (skipped <= 0) {
                if (((InputStream) target).read() == -1) {
                    break;
                }
                skipped = 1L;
            }
            remaining -= skipped;
        }
        // Returns how many bytes were actually skipped. Example: count 10 on a stream with 6 bytes
        // left skips 6, sees -1, and returns 6.
        return count - remaining;
    }

    @Override
    public int readFully(int length, byte[] buffer) throws IOException {
        int total = 0;
        int read = 0;
        while (total < length && (read = ((InputStream) target).read(buffer, total, length - total)) != -1) {
            total += read;
        }
        // A partial read returns its count. The exception is thrown only when the stream ends
        // before a single byte is read. length 0 never enters the loop, leaves read at 0, and so
        // returns 0 instead of throwing.
        if (total != 0 || read != -1) {
            return total;
        }
        throw new EndOfStreamException();
    }

    @Override
    public ContentInfo getContentInfo() {
        return (ContentInfo) target;
    }

    /**
     * Every page kind first stops its refresh spinner. Kinds 9, 11, 12 and the default show the
     * error state only when nothing is cached under the key their onSuccess saves. Otherwise the
     * cached content stays: kind 9 adds an offline toast, the others stay silent. Kinds 8 and 13
     * always replace the content. Kind 7 runs the same runnable as on success. The statusCode
     * argument is not used.
     */
    @Override
    public void onError(String msg, int statusCode) {
        // The cases mirror those in onSuccess, and each one casts target to the page type that
        // kind's success path also uses.
        switch (kind) {
            case 6: {
                ((AccountPage) target).host.showToast(msg);
                break;
            }
            case 7:
                ((AccountActionRunnable) target).run();
                break;
            case 8: {
                JournalPage journalPage = (JournalPage) target;
                journalPage.refreshLayout.setRefreshing(false);
                // The journal error state takes a DelayedRefresh built with 7 and this page, which
                // is handed to the retry shown with the message.
                journalPage.setContent(
                        journalPage.buildErrorState(
                                msg,
                                new DelayedRefresh(7, journalPage)
                        )
                );
                break;
            }
            case 9: {
                HomePageView homePage = (HomePageView) target;
                homePage.refreshLayout.setRefreshing(false);
                // "home" is the key that onSuccess kind 9 saves under, so a failure after any
                // earlier successful load keeps the saved page on screen.
                if (UiHelper.loadCache("home") == null) {
                    homePage.setContent(
                            homePage.buildErrorState(
                                    msg,
                                    new DelayedRefresh(10, homePage)
                            )
                    );
                } else {
                    homePage.host.showToast("You're offline. Showing what we saved.");
                }
                break;
            }
            case 10: {
                // For chat the message text is not shown; a fixed bubble is added instead. busy is
                // cleared and the typing indicator hidden first, matching the success path.
                ChatSheet chatSheet = (ChatSheet) target;
                chatSheet.busy = false;

                ChatSheet.hideTypingIndicator(chatSheet);

                chatSheet.addBubble("I couldn't reach the shop just now. "
                                + "Please check your internet and try again, "
                                + "or message us on WhatsApp.",
                        false, true);
                break;
            }
            case 11: {
                HomePageView homePage = (HomePageView) target;
                homePage.refreshLayout.setRefreshing(false);

                // The key is built from pageName the same way onSuccess kind 11 builds it.
                // Different page names therefore keep separate caches, and each decides separately
                // whether to show the error.
                if (UiHelper.loadCache("page_" + homePage.pageName) == null) {
                    homePage.setContent(
                            homePage.buildErrorState(
                                    msg,
                                    new DelayedRefresh(11, homePage)
                            )
                    );
                }

                break;
            }
            case 12: {
                ActivityScreen newsPage = (ActivityScreen) target;
                newsPage.refreshLayout.setRefreshing(false);

                // "journal" matches the key onSuccess kind 12 saves under, and the default case
                // below uses "updates" to match the default success case.
                if (UiHelper.loadCache("journal") == null) {

                    newsPage.setContent(
                            newsPage.buildErrorState(
                                    msg,
                                    new DelayedRefresh(12, newsPage)
                            )
                    );
                }

                break;
            }
            case 13: {
                ProductPage productPage = (ProductPage) target;
                productPage.refreshLayout.setRefreshing(false);
                // The product page has no cache check, so any failure replaces what was shown. The
                // retry is a ShakeRunnable built with this page and 2.
                productPage.setContent(
                        productPage.buildErrorState(
                                msg,
                                new ShakeRunnable(productPage, 2)
                        )
                );
                break;
            }
            default: {
                ActivityScreen newsPage = (ActivityScreen) target;
                newsPage.refreshLayout.setRefreshing(false);

                if (UiHelper.loadCache("updates") == null) {

                    newsPage.setContent(
                            newsPage.buildErrorState(
                                    msg,
                                    new DelayedRefresh(15, newsPage)
                            )
                    );
                }

                break;
            }
        }
    }

    @Override
    public void setExtras(Bundle bundle) {
        // For kind 15 builders. The call goes through ContentCompat, as setLinkUri and setFlags
        // do.
        ContentCompat.setExtras((ContentInfo.Builder) target, bundle);
    }

    @Override
    public void setLinkUri(Uri uri) {
        ContentCompat.setLinkUri((ContentInfo.Builder) target, uri);
    }

    @Override
    public int getSource() {
        // Kind 16 only, like getClip and getFlags.
        return ((ContentInfo) target).getSource();
    }

    @Override
    public short readByte() throws IOException {
        // Returns the byte as a value from 0 to 255, widened to short so it can't be confused with
        // a negative value. The end of the stream is signalled by EndOfStreamException instead of
        // -1, so callers never have to test for a sentinel.
        int read = ((InputStream) target).read();
        if (read != -1) {
            return (short) read;
        }
        throw new EndOfStreamException();
    }

    @Override
    public void onSuccess(JSONObject data) {
        switch (kind) {
            case 6: {
                AccountPage accountPage = (AccountPage) target;
                JSONObject user = data.optJSONObject("user");
                // The returned user object is saved as JSON text under the "user" preference,
                // replacing whatever was stored there.
                UiHelper.prefs.edit().putString("user", user.toString()).apply();
                accountPage.host.showToast("Your avatar is updated.");
                break;
            }
            case 7:
                ((AccountActionRunnable) target).run();
                break;
            case 8: {
                JournalPage journalPage = (JournalPage) target;
                journalPage.refreshLayout.setRefreshing(false);

                JSONObject article = data.optJSONObject("article");
                JSONArray more = data.optJSONArray("more");

                // The journal page is rebuilt from scratch: a meta row, title, optional excerpt, a
                // video or hero image, body blocks, the FAQ, a shop button, more articles, and a
                // share link.
                journalPage.contentLayout.removeAllViews();

                LinearLayout meta = horizontalRow(journalPage.activity);
                meta.addView(eyebrowLabel(journalPage.activity, article.optString("category", "Style guide")));
                // Example: an article with no "minutes" shows "  ·  2 min read"; with no
                // "category" the eyebrow reads "Style guide".
                meta.addView(bodyText(journalPage.activity, "  ·  " + article.optInt("minutes", 2) + " min read", 12, 0xFF7A6A62));
                journalPage.contentLayout.addView(meta, makeLayoutParams(journalPage.activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 4, 0, 8));

                journalPage.contentLayout.addView(titleText(journalPage.activity, article.optString("title"), 32), makeLayoutParams(journalPage.activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 10));
                if (!article.optString("excerpt").isEmpty()) {
                    journalPage.contentLayout.addView(bodyText(journalPage.activity, article.optString("excerpt"), 16, 0xFF7A6A62), makeLayoutParams(journalPage.activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 16));
                }

                JSONObject video = article.optJSONObject("video");

                // A video with a non-empty "src" takes priority. The article image is shown as a
                // hero card only when there is no usable video, and only if it is neither null nor
                // empty.
                if (video != null && !video.optString("src").isEmpty()) {
                    View placeholder = new View(journalPage.activity);

                    RatioFrameLayout videoFrame = wrapInRatioFrame(journalPage.activity, placeholder, 1.25f);

                    // wrapInRatioFrame is used only for its 1.25 aspect frame. The placeholder view is
                    // removed, and the frame gets its own stack.
                    videoFrame.removeAllViews();

                    videoFrame.setBackground(roundedRect(0xFF2A1A17, dp(journalPage.activity, 20)));
                    videoFrame.setClipToOutline(true);

                    VideoView player = new VideoView(journalPage.activity);

                    // Children are stacked in order: video, poster, play button, duration badge.
                    // Later ones draw on top, so the poster covers the video until tapped.
                    videoFrame.addView(player, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                    // optString with a null default returns null when "poster" is absent, which is
                    // then passed on to roundedImage.
                    ImageView poster = roundedImage(journalPage.activity, video.optString("poster",  null), 20);

                    videoFrame.addView(poster, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    TextView playButton = new TextView(journalPage.activity);
                    playButton.setText("▶");
                    playButton.setTextSize(26);
                    playButton.setTextColor(0xFF2A1A17);
                    playButton.setGravity(Gravity.CENTER);
                    playButton.setPadding(dp(journalPage.activity, 6), 0, 0, 0);
                    playButton.setBackground(roundedRect(0xFFE9D3A6, dp(journalPage.activity, 40)));
                    playButton.setElevation(dp(journalPage.activity, 6));
                    videoFrame.addView(playButton, new FrameLayout.LayoutParams(dp(journalPage.activity, 80), dp(journalPage.activity, 80), Gravity.CENTER));
                    // Example: "seconds" 45 gives "WATCH · 45 SEC"; a missing value defaults to
                    // 60.
                    TextView badgeLabel = boldText(journalPage.activity, "WATCH · " + video.optInt("seconds", 60) + " SEC", 11, 0xFFF6ECDF);
                    badgeLabel.setLetterSpacing(0.16f);
                    badgeLabel.setBackground(roundedRect(0x992A1A17, dp(journalPage.activity, 14)));
                    badgeLabel.setPadding(dp(journalPage.activity, 12), dp(journalPage.activity, 6), dp(journalPage.activity, 12), dp(journalPage.activity, 6));
                    FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
                    badgeParams.setMargins(0, 0, dp(journalPage.activity, 16), dp(journalPage.activity, 30));

                    videoFrame.addView(badgeLabel, badgeParams);
                    // One listener serves both the play button and the poster. It receives the
                    // player, the overlays it may need to change, and the video JSON.
                    MultiClickListener openVideo = new MultiClickListener(journalPage, player, playButton, badgeLabel, video, poster);

                    playButton.setOnClickListener(openVideo);

                    poster.setOnClickListener(openVideo);

                    journalPage.contentLayout.addView(videoFrame, makeLayoutParams(journalPage.activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 8));
                    if (!video.optString("caption").isEmpty()) {
                        TextView captionText = bodyText(journalPage.activity, video.optString("caption"), 12.5f, 0xFF7A6A62);

                        captionText.setGravity(Gravity.CENTER);

                        journalPage.contentLayout.addView(captionText, makeLayoutParams(journalPage.activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 14));
                    }
                } else if (!article.isNull("image") && !article.optString("image").isEmpty()) {
                    journalPage.contentLayout.addView(imageCard(journalPage.activity, article.optString("image"), 20, 0.525f), makeLayoutParams(journalPage.activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 12));
                }

                JSONArray blocks = article.optJSONArray("blocks");

                // If the first block is an image with the same src as the article's image, it is
                // removed so that image is not rendered twice. Example: image "a.jpg" with blocks
                // [img a.jpg, text] renders only the text block. The removal changes the
                // response's own array, and it happens even when a video took the hero place.
                if (blocks != null && blocks.length() > 0 && "img".equals(blocks.optJSONObject(0).optString("type")) && blocks.optJSONObject(0).optString("src").equals(article.optString("image"))) {
                    blocks.remove(0);
                }

                UiHelper.renderBlocks(journalPage.activity, journalPage.contentLayout, blocks);

                JSONArray faq = article.optJSONArray("faq");

                if (faq != null && faq.length() > 0) {
                    journalPage.contentLayout.addView(titleText(journalPage.activity, "Questions", 25), makeLayoutParams(journalPage.activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 24, 0, 12));

                    LinearLayout faqList = verticalColumn(journalPage.activity);
                    for (int i = 0; i < faq.length(); i++) {
                        JSONObject entry = faq.optJSONObject(i);
                        if (entry != null) {
                            // Short keys win: "q" and "a" are used when present, otherwise
                            // "question" and "answer", and an empty string when neither exists.
                            // Entries that are not objects are skipped.
                            String question = entry.optString("q", entry.optString("question"));
                            String answer = entry.optString("a", entry.optString("answer"));
                            LinearLayout card = verticalColumn(journalPage.activity);
                            card.setBackground(roundedRect(0xFFFFFFFF, dp(journalPage.activity, 16)));
                            card.setPadding(dp(journalPage.activity, 16), dp(journalPage.activity, 14), dp(journalPage.activity, 16), dp(journalPage.activity, 14));
                            LinearLayout header = horizontalRow(journalPage.activity);
                            header.addView(createLabel(journalPage.activity, question, 15, 0xFF33231F),
                                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                            ImageView chevron = new ImageView(journalPage.activity);
                            chevron.setImageResource(R.drawable.ic_plus);
                            chevron.setColorFilter(0xFF6E4436);
                            header.addView(chevron, makeLayoutParams(journalPage.activity, 18, 18, 10, 0, 0, 0));
                            card.addView(header);
                            // The answer stays hidden until the card is tapped.
                            TextView answerView = bodyText(journalPage.activity, answer, 14.5f, 0xFF7A6A62);
                            answerView.setVisibility(View.GONE);
                            card.addView(answerView, makeLayoutParams(journalPage.activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 8, 0, 0));
                            // Tapping anywhere on the card invokes a listener built with 2 that
                            // receives the hidden answer view and the chevron icon.
                            card.setOnClickListener(new ActionClickListener(answerView, 2, chevron));
                            faqList.addView(card, makeLayoutParams(journalPage.activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 10));
                        }
                    }
                    journalPage.contentLayout.addView(faqList);

                }

                journalPage.contentLayout.addView(
                        styledButton(
                                journalPage.activity,
                                "Shop the collection",
                                0,
                                new DismissClickListener(3, journalPage)
                        ),
                        makeLayoutParams(
                                journalPage.activity,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                0,
                                24,
                                0,
                                0
                        )
                );

                if (more != null && more.length() > 0) {
                    journalPage.contentLayout.addView(divider(journalPage.activity));
                    journalPage.contentLayout.addView(titleText(journalPage.activity, "Keep reading", 25), makeLayoutParams(journalPage.activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 14));
                    for (int i = 0; i < more.length(); i++) {
                        // Each related article becomes a card through the page's host, with false
                        // passed for every card.
                        journalPage.contentLayout.addView(articleCard(journalPage.host, more.optJSONObject(i), false), makeLayoutParams(journalPage.activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 22));
                    }
                }

                journalPage.contentLayout.addView(divider(journalPage.activity));
                TextView shareLabel = boldText(journalPage.activity, "SHARE THIS STORY", 11.5f, 0xFF6E4436);
                shareLabel.setLetterSpacing(0.14f);
                shareLabel.setGravity(Gravity.CENTER);
                shareLabel.setPadding(0, dp(journalPage.activity, 12), 0, dp(journalPage.activity, 12));
                // The share link's listener is built with 0 and receives the page and the full
                // article object.
                shareLabel.setOnClickListener(new ActionClickListener(journalPage, 0, article));
                journalPage.contentLayout.addView(shareLabel, makeLayoutParams(journalPage.activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0));
                break;
            }
            case 9: {
                // The cache is written before the page is rendered, so onError kind 9 finds it
                // even if rendering later fails.
                UiHelper.saveCache("home", data);
                HomePageView homePage = (HomePageView) target;
                homePage.showHome(data);
                homePage.refreshLayout.setRefreshing(false);
                break;
            }
            case 10: {
                ChatSheet chatSheet = (ChatSheet) target;
                chatSheet.busy = false;
                ChatSheet.hideTypingIndicator(chatSheet);

                // The reply text always becomes a bubble. Items, links and chips follow only when
                // the response has them.
                chatSheet.addBubble(data.optString("text"), false, true);

                JSONArray items = data.optJSONArray("items");

                if (items != null && items.length() > 0) {

                    LinearLayout row =
                            UiHelper.horizontalRow(chatSheet.activity);

                    row.setGravity(Gravity.TOP);
                    row.setPadding(0, 0, UiHelper.dp(chatSheet.activity, 6), 0);

                    // Each item becomes a 140 dp card in a horizontally scrolling row. A JSON null
                    // "img" passes null rather than the text "null".
                    for (int index = 0; index < items.length(); index++) {
                        JSONObject item = items.optJSONObject(index);
                        LinearLayout card =
                                UiHelper.verticalColumn(chatSheet.activity);
                        card.setBackground(UiHelper.roundedRect(0xffffffff,
                                UiHelper.dp(chatSheet.activity, 16)));
                        card.setPadding(UiHelper.dp(chatSheet.activity, 8),
                                UiHelper.dp(chatSheet.activity, 8),
                                UiHelper.dp(chatSheet.activity, 8),
                                UiHelper.dp(chatSheet.activity, 10));

                        card.setElevation(UiHelper.dp(chatSheet.activity, 1));
                        card.addView(UiHelper.wrapInRatioFrame(chatSheet.activity, UiHelper.roundedImage(chatSheet.activity, item.isNull("img") ? null : item.optString("img"), 12), 1.2f));

                        TextView titleView = UiHelper.createLabel(chatSheet.activity, item.optString("title"), 13.5f, 0xFF33231F);

                        titleView.setMaxLines(2);
                        card.addView(titleView,
                                UiHelper.makeLayoutParams(chatSheet.activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2, 8, 2, 2));

                        card.addView(UiHelper.boldText(chatSheet.activity,
                                item.optString("price"), 13.5f, 0xFF6E4436),   UiHelper.makeLayoutParams(chatSheet.activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2, 0, 2, 0));
                        // LinkClickListener's third argument picks the behaviour: 1 with an item
                        // slug here, 2 with a link action, and 3 with chip text.
                        card.setOnClickListener(new LinkClickListener(chatSheet, item.optString("slug"), 1));
                        JSONObject product = item.optJSONObject("product");
                        if (product != null) {
                            // The size comes from the top level of the response, not from the
                            // item, so every "add to bag" in one reply uses the same size, or null
                            // when none is given.
                            String size = data.isNull("size") ? null : data.optString("size", null);
                            TextView addText = UiHelper.boldText(chatSheet.activity, "+ ADD TO BAG", 11, 0xFF6E4436);
                            addText.setLetterSpacing(0.1f);
                            addText.setGravity(Gravity.CENTER);
                            addText.setPadding(0, UiHelper.dp(chatSheet.activity, 8), 0, UiHelper.dp(chatSheet.activity,
                                    4));
                            addText.setOnClickListener(new ItemClickListener(chatSheet, product, size));
                            card.addView(addText,
                                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }

                        row.addView(card,
                                UiHelper.makeLayoutParams(chatSheet.activity, 140, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 4, 10, 4));
                    }

                    chatSheet.messageList.addView(UiHelper.scrollable(chatSheet.activity, row),
                            UiHelper.makeLayoutParams(chatSheet.activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 10));
                }

                JSONArray links = data.optJSONArray("links");

                if (links != null && links.length() > 0) {

                    LinearLayout row =
                            UiHelper.horizontalRow(chatSheet.activity);

                    for (int index = 0; index < links.length(); index++) {

                        JSONObject link = links.optJSONObject(index);

                        TextView button = UiHelper.pillButton(chatSheet.activity,link.optString("label") + "  →", false, new LinkClickListener(chatSheet, link.optString("action"), 2));

                        button.setTextColor(0xFF6E4436);

                        row.addView(button,
                                UiHelper.makeLayoutParams(chatSheet.activity,
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        0, 0, 8, 0));
                    }

                    chatSheet.messageList.addView(UiHelper.scrollable(chatSheet.activity, row),
                            UiHelper.makeLayoutParams(chatSheet.activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 12));
                }

                ViewGroup chips = chatSheet.chipRow;

                // Chips from the previous reply are always cleared. A reply with no chips, or an
                // empty array, shows ChatSheet.defaultChips instead of leaving the row blank.
                chips.removeAllViews();

                JSONArray replies = data.optJSONArray("chips");

                if (replies != null && replies.length() != 0) {

                    for (int index = 0; index < replies.length(); index++) {

                        String reply = replies.optString(index);

                        TextView chip = UiHelper.pillButton(chatSheet.activity, reply, false, new LinkClickListener(chatSheet, reply, 3));

                        chips.addView(chip,
                                UiHelper.makeLayoutParams(chatSheet.activity,
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        0, 0, 8, 0));
                    }

                } else {

                    chatSheet.showChips(ChatSheet.defaultChips);
                }

                // Scrolls only after every bubble and row above has been added, so the newest
                // content is what ends up visible.
                chatSheet.scrollToBottom();

                break;
            }
            case 11: {
                HomePageView homePage = (HomePageView) target;
                homePage.refreshLayout.setRefreshing(false);

                JSONObject page = data.optJSONObject("page");

                // The page is cached and shown only when the response has a "page" object. Without
                // one, only the spinner stops, and the earlier content and cache are left as they
                // were.
                if (page != null) {
                    UiHelper.saveCache("page_" + homePage.pageName, page);
                    homePage.showPage(page);
                }

                break;
            }
            case 12: {
                ActivityScreen newsPage = (ActivityScreen) target;
                newsPage.refreshLayout.setRefreshing(false);
                // The journal cache is written before rendering, like kind 9.
                UiHelper.saveCache("journal", data);
                newsPage.showJournal(data);
                break;
            }
            case 13:
                renderProduct(data);
                break;
            default: {
                ActivityScreen newsPage = (ActivityScreen) target;
                newsPage.refreshLayout.setRefreshing(false);
                // Any kind not listed shows updates and caches them under "updates", matching
                // onError's default case.
                UiHelper.saveCache("updates", data);
                newsPage.showUpdates(data);
                break;
            }
        }
    }

    /**
     * Needs the kind 0 target built by the ConstraintTrackers constructor, a list of Constraint.
     * It collects each constraint that applies to the spec and whose isMet returns true for its
     * tracker's current state. It returns true only when none were collected. Example: seven
     * constraints, two relevant and met, logs those two and returns false.
     */
    public boolean checkConstraints(WorkSpec spec) {
        List constraints = (List) target;

        List blocking = new ArrayList();

        Iterator iterator = constraints.iterator();

        while (iterator.hasNext()) {
            Object next = iterator.next();
            Constraint constraint = (Constraint) next;

            if (constraint.isRelevant(spec) &&
                    constraint.isMet(constraint.tracker.getState())) {
                blocking.add(next);
            }
        }

        if (!blocking.isEmpty()) {
            // The log names the collected constraints through SimpleNameFunction, and it is
            // written only when at least one was collected.
            Logger.get().log(LogTags.TAG, "Work " +
                    spec.id + " constrained by " + StringUtils.joinToString(
                            blocking, null, SimpleNameFunction.INSTANCE, 31));
        }

        return blocking.isEmpty();
    }

    @Override
    public Worker createWorker(WorkerParams params) {
        // Kind 24 builds a SerialWorker over its TaskQueue target. Every other kind needs another
        // AppScreenHolder as target, as kind 27 holds, and passes it to JobWorker. The params
        // argument is not read.
        switch (kind) {
            case 24:
                return new SerialWorker(1, (TaskQueue) target);
            default:return new JobWorker((AppScreenHolder) target);
        }

    }

    @Override
    public Object createFactory() {
        // Kind 18 reads a QuoteRequest target. Every other kind leaves the switch and casts target
        // to CompositeParams, so any kind other than 18 must carry that type.
        switch (kind) {
            case 18:
                QuoteRequest request = (QuoteRequest) target;
                return new RepositoryImpl((RepositoryRef) request.repository, (MeLoadCallback) request.callback);
            default:

        }

        CompositeParams params = (CompositeParams) target;
        // The CompositeSource receives the four resolvers, the two sources and the callback, in
        // the order the params fields are read here.
        return new CompositeSource((Resolver) params.resolver,
                (Resolver) params.secondResolver,
                (Resolver) params.thirdResolver,
                (Resolver) params.fourthResolver,
                (Source) params.source,
                (Source) params.secondSource,
                (MeLoadCallback) params.callback);
    }


    @Override
    public void setFlags(int flags) {
        // Kind 15 only, through ContentCompat on the builder.
        ContentCompat.setFlags((ContentInfo.Builder) target, flags);
    }

    public Alternative getAlternate(int position) {
        // Returns null for every position, whatever the kind.
        return null;
    }

    @Override
    public String toString() {
        // Kind 16 prints the wrapped ContentInfo as "ContentInfoCompat{...}". Every other kind
        // uses Object's default text.
        switch (kind) {
            case 16:
                return "ContentInfoCompat{" + (ContentInfo) target + "}";
            default:return super.toString();
        }

    }

    public Alternative getFallback(int position) {
        return null;
    }

    /**
     * Target must be the MainActivity. One TypedValue is reused, so each resolveAttribute call
     * overwrites what the previous one left. The drawable is loaded only when its attribute
     * resolves, and applyThemeOverride then resolves its own attribute into the same value.
     */
    public void applyTheme() {
        TypedValue value = new TypedValue();
        Resources.Theme theme = ((MainActivity) target).getTheme();
        theme.resolveAttribute(2130904203, value, true);
        if (theme.resolveAttribute(2130904201, value, true)) {
            theme.getDrawable(value.resourceId);
        }
        theme.resolveAttribute(2130903966, value, true);
        applyThemeOverride(theme, value);
    }

    public boolean handleAction(int virtualViewId, int action, Bundle arguments) {
        // Handles no action and returns false for every input.
        return false;
    }

    // Switches the activity to the theme named by the attribute, if one is set.
    public void applyThemeOverride(Resources.Theme theme, TypedValue outValue) {
        if (theme.resolveAttribute(2130903886, outValue, true)) {
            int id = outValue.resourceId;
            // Resources.ID_NULL is 0. The check avoids calling setTheme with an attribute that
            // resolves without naming a resource.
            if (id != Resources.ID_NULL) {
                ((MainActivity) target).setTheme(id);
            }
        }
    }

    /**
     * Kind 21 always wraps the given context in a ThemedContext built with 0.
     */
    public AppScreenHolder(Context context) {
        kind =21;
        target = new ThemedContext(context,0);
    }

    public AppScreenHolder(int kind) {
        this.kind = kind;

        // Only kinds 25, 3, 24, 17 and 27 get a target here. Any other kind leaves target null, so
        // methods that cast it would get null instead.
        switch (kind) {
            case 25:
                target = new ApiClient(500L);
                break;
            case 3:
                target = new Object();
                // Kind 3 creates a main-looper Handler whose callback, MessageCallback built with
                // 0, receives this holder.
                new Handler(Looper.getMainLooper(), new MessageCallback(0, this));
                break;
            case 24:
                target = new TaskQueue(7);
                break;
            case 17:
                // API 26 and later gets ClipApi26, and older releases get ClipLegacy. Both receive
                // this holder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    target = new ClipApi26(this);
                } else {
                    target = new ClipLegacy(this);
                }
                break;
            case 27:
                // Kind 27 holds a new kind 25 holder, whose target is an ApiClient built with
                // 500L. That nested holder is the type createWorker's default path casts target
                // to.
                target = new AppScreenHolder(25);
                break;
            default:
        }
    }

    public AppScreenHolder(ConstraintTrackers trackers) {
        kind =0;

        Tracker storageTracker =
                 (Tracker) trackers.storageTracker;

        // Kind 0 holds the constraints that checkConstraints walks. There are seven: network with
        // 0, battery, charging with 4, storage with 2 and with 3, StorageNotLow and Storage. The
        // last four share the one storage tracker.
        target =
                ListUtils.listOf(new Constraint[]{new TrackerConstraint((Tracker) trackers.networkTracker, 0),

                        new TrackerConstraint((BatteryTracker) trackers.batteryTracker),

                    new TrackerConstraint((Tracker) trackers.chargingTracker, 4),

                        new TrackerConstraint(storageTracker, 2),

                        new TrackerConstraint(storageTracker, 3),

                        new StorageNotLowConstraint(storageTracker),

                        new StorageConstraint(storageTracker)});

    }

    public AppScreenHolder(EditText editText) {
        kind =29;
        // Kind 29 keeps a delegate holding the EditText and its watcher. The watcher is attached
        // to the EditText before the editable factory is installed.
        EditTextDelegate editTextDelegate = new EditTextDelegate();

        editTextDelegate.editText = editText;

        editTextDelegate.watcher = new EditTextWatcher(editText);

        editText.addTextChangedListener(editTextDelegate.watcher);

        // The factory is created at most once. The second null check inside the lock stops two
        // threads that both passed the first check from each building one.
        if (LayoutEditableFactory.instance == null) {
            synchronized (LayoutEditableFactory.lock) {

                if (LayoutEditableFactory.instance == null) {
                    LayoutEditableFactory factory = new LayoutEditableFactory();
                    try {
                        // The class is looked up by name with initialize set to false, so its
                        // static initializer does not run. If the lookup throws,
                        // changeWatcherClass is not assigned, and the factory is published anyway.
                        LayoutEditableFactory.changeWatcherClass =
                                Class.forName(
                                        "android.text.DynamicLayout$ChangeWatcher",
                                        false,
                                        LayoutEditableFactory.class.getClassLoader());
                    } catch (Throwable ignored) {
                    }
                    LayoutEditableFactory.instance = factory;
                }
            }
        }

        // Every EditText passed to this constructor shares the same LayoutEditableFactory
        // instance.
        editText.setEditableFactory(LayoutEditableFactory.instance);

        target = editTextDelegate;
    }

    public AppScreenHolder(Uri uri, ClipDescription description, Uri linkUri) {

        kind = 20;

        // Kind 20 uses UriClipData on API 25 and later. Older releases get a MeLoadCallback built
        // from the same three values plus 9 and false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {

            target = new UriClipData(uri, description, linkUri);
        } else {
            target = new MeLoadCallback(uri, description, linkUri, 9,false);
        }
    }

    /**
     * Kind 16 holds a ContentInfo, read by getClip, getFlags, getSource, getContentInfo and
     * toString.
     */
    public AppScreenHolder(ContentInfo info) {
        kind = 16;

        target = info;

    }

    /**
     * The target comes from ContentCompat.fromClip. build, setFlags, setExtras and setLinkUri
     * cast target to ContentInfo.Builder, so those methods depend on this constructor's target.
     */
    public AppScreenHolder(ClipData clip, int source) {

        kind = 15;

        target = ContentCompat.fromClip(clip, source);
    }

}
