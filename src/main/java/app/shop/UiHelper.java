/*
 * Builds the shop's screens in code and keeps its small local store in shared preferences. The
 * view builders layer on each other: text() makes a sized, coloured TextView, the title, body and
 * label variants add the shared static typefaces, and cards, fields, buttons and rows wrap those
 * in GradientDrawable backgrounds. Every size goes through dp(), so all sizes are given in
 * density-independent units. The bag, user, orders, recent items, details, cache and "pref_"
 * settings are JSON strings in the static prefs, which must be set before any load or save runs.
 * Every bag write goes through saveBag, which then notifies bagListener so a badge can refresh.
 */
package app.shop;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.forms.FieldFocusListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.thehouseofyasuka.app.MainActivity;
import com.thehouseofyasuka.app.R;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declared abstract and made only of static members, so it acts as a holder of helpers and shared
 * state rather than being instantiated.
 */
public abstract class UiHelper {
  /**
   * Shared typefaces read by the text builders at the moment a view is made; a view built before
   * they are assigned keeps whatever typeface it got then.
   */
  public static Typeface bodyFont;
  public static Typeface titleFont;
  public static Typeface headingFont;
  public static Typeface quoteFont;
  public static Typeface labelFont;
  public static Typeface buttonFont;
  public static Typeface displayTypeface;
  /**
   * Backing store for every load and save method here; calling any of them while this is null
   * throws a NullPointerException.
   */
  public static SharedPreferences prefs;
  /**
   * Optional hook run after each saveBag, so anything showing the bag count can refresh; left
   * null, saves happen silently.
   */
  public static MainActivityRunnable bagListener;
  /**
   * Index-aligned with AVATAR_LABELS. The first four entries are the free looks; currentAvatar and
   * showAvatarPicker both rely on that index-4 boundary.
   */
  public static final String[] AVATAR_KEYS = {"dress", "heart", "moon", "sparkle", "flower", "butterfly", "crown",
      "diamond", "bow", "star", "leaf", "lotus", "sun", "cherry", "pearl", "bag"};
  /**
   * Accessibility labels, matched to AVATAR_KEYS by position, so both arrays must keep the same
   * order and length of 16.
   */
  public static final String[] AVATAR_LABELS = {"Little dress", "Heart", "Moon", "Sparkle", "Flower", "Butterfly",
      "Crown", "Diamond", "Bow", "Star", "Leaf", "Lotus", "Sun", "Cherries", "Pearl drop", "Handbag"};

  public static void animatePress(View target) {
    // Shrinks the view to 96% in 70 ms, then hands it to ViewRunnable as the end action.
    target.animate().scaleX(0.96f).scaleY(0.96f).setDuration(70L).withEndAction(new ViewRunnable(target, 0)).start();
  }

  // Rounded card with a hairline border and consistent padding
  public static LinearLayout card(MainActivity context) {
    LinearLayout view = new LinearLayout(context);
    view.setOrientation(LinearLayout.VERTICAL);
    // White fill with a 1 dp hairline and a 20 dp corner; elevation 1 dp adds a faint shadow over
    // the border.
    view.setBackground(borderedRect(0xFFFFFFFF, 0xFFEADFD2, dp(context, 1), dp(context, 20)));
    int pad = dp(context, 18);
    view.setPadding(pad, pad, pad, pad);
    view.setElevation(dp(context, 1));
    return view;
  }

  public static String currentAvatar() {
    // loadUser returns an empty object on a missing or unparsable user, so optString yields "" and
    // the check falls through to the local preference.
    JSONObject user = loadUser();
    // An avatar stored on the user record wins without any free-look check, so member looks
    // survive here.
    if (!user.optString("avatar").isEmpty()) {
      return user.optString("avatar");
    }
    // Reads "pref_avatar", because getPref adds the prefix itself.
    String saved = getPref("avatar", "dress");
    // Only indices 0 to 3 are scanned, so a saved member look such as "crown" falls back to
    // "dress".
    for (int index = 0; index < 4; index++) {
      if (AVATAR_KEYS[index].equals(saved)) {
        return saved;
      }
    }
    // Only the free looks are taken from the local preference.
    return "dress";
  }

  public static void showAvatarPicker(final MainActivity activity, final boolean loggedIn, final String active,
      final PendingView onPicked) {
    final BottomSheetDialog dialog = new BottomSheetDialog(activity);
    LinearLayout sheet = verticalColumn(activity);
    sheet.setBackground(roundedRect(0xFFFBF7F2, dp(activity, 24)));
    sheet.setPadding(dp(activity, 20), dp(activity, 22), dp(activity, 20), dp(activity, 26));

    sheet.addView(titleText(activity, "Choose your avatar", 26));
    sheet.addView(bodyText(activity,
        loggedIn ? "4 free looks plus 12 member-only looks, all yours."
            : "4 free looks. Create a free account to unlock 12 more.",
        13.5f, 0xFF7A6A62), makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 4, 0, 14));

    // Tile edge for four columns: screen width minus 40 dp of side padding, split four ways, minus
    // a 10 dp gap. At 1080 px and density 2.75 that is (1080 - 110) / 4 = 242, then 242 - 28 = 214
    // px.
    int size = (activity.getResources().getDisplayMetrics().widthPixels - dp(activity, 40)) / 4 - dp(activity, 10);
    LinearLayout row = null;
    // Builds 16 tiles; a new row starts at every multiple of 4, so row is already set before the
    // first addView at index 0.
    for (int index = 0; index < 16; index++) {
      if (index % 4 == 0) {
        row = horizontalRow(activity);
        sheet.addView(row, makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 12));
      }
      final String key = AVATAR_KEYS[index];
      // Tiles from index 4 on lock only for signed-out users. Signed-in users see the same member
      // badge without the lock glyph.
      final boolean locked = !loggedIn && index >= 4;
      final boolean selected = key.equals(active);

      FrameLayout tile = new FrameLayout(activity);
      ImageView image = new ImageView(activity);
      image.setImageResource(avatarResId(activity, key));
      image.setContentDescription(AVATAR_LABELS[index]);
      if (selected) {
        image.setPadding(dp(activity, 4), dp(activity, 4), dp(activity, 4), dp(activity, 4));
        // The ring is a transparent rounded rect with a 2.5 dp stroke and radius equal to the tile
        // size, so it comes out circular; the 4 dp padding keeps the art inside it.
        image.setBackground(borderedRect(0x00000000, 0xFFB08A55, dp(activity, 2.5f), size));
      }
      if (locked) {
        // Locked tiles are dimmed but still clickable; the locked flag is passed to the listener,
        // which decides what a tap does.
        image.setAlpha(0.45f);
      }
      tile.addView(image, new FrameLayout.LayoutParams(size, size));

      if (index >= 4) {
        TextView badge = boldText(activity, locked ? "🔒 MEMBER" : "MEMBER", 8.5f, 0xFFD8BD8A);
        badge.setBackground(roundedRect(0xFF2A1A17, dp(activity, 8)));
        badge.setPadding(dp(activity, 6), dp(activity, 1), dp(activity, 6), dp(activity, 1));
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        tile.addView(badge, badgeParams);
      }

      tile.setOnClickListener(new AvatarPickListener(locked, activity, dialog, onPicked, key));
      // Weight 1 with zero width splits each row evenly among its four tiles, whatever the image
      // size.
      row.addView(tile, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    dialog.setContentView(sheet);
    // The lookup must follow setContentView, since the sheet container only exists after it.
    // Clearing its background lets the rounded corners of the sheet show.
    View bg = dialog.findViewById(R.id.design_bottom_sheet);
    if (bg != null) {
      bg.setBackgroundColor(Color.TRANSPARENT);
    }
    dialog.show();
  }

  // Animates views in with a gentle stagger on appear
  public static void fadeIn(View view, long delay) {
    // Starts transparent and 14 dp low, then rises into place over 380 ms after the delay. Passing
    // growing delays to successive views gives the stagger.
    view.setAlpha(0);
    view.setTranslationY(dp(view.getContext(), 14));
    view.animate().alpha(1).translationY(0).setStartDelay(delay).setDuration(380)
        .setInterpolator(new DecelerateInterpolator(1.6f)).start();
  }

  public static String formatPrice(long value) {
    // Uses Indian digit grouping, so 125000 becomes "Rs. 1,25,000".
    return "Rs. " + NumberFormat.getIntegerInstance(new Locale("en", "IN")).format(value);
  }

  public static JSONArray loadOrders() {
    try {
      // A missing or corrupt value yields an empty array rather than an exception.
      return new JSONArray(prefs.getString("orders", "[]"));
    } catch (Exception ignored) {
      return new JSONArray();
    }
  }

  public static EditText inputField(final int type, final Context context, String hint) {
    EditText field = new EditText(context);
    field.setHint(hint);
    field.setHintTextColor(0xFFA89990);
    field.setTextColor(0xFF33231F);
    // Type 0 means plain text with sentence capitalisation; any other value is used as the raw
    // InputType flags.
    field.setInputType(type == 0 ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES : type);
    field.setTypeface(bodyFont);
    field.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.5f);
    field.setBackground(borderedRect(0xFFFFFFFF, 0xFFEADFD2, dp(context, 1.2f), dp(context, 14)));
    field.setPadding(dp(context, 16), dp(context, 14), dp(context, 16), dp(context, 14));
    field.setMinHeight(dp(context, 52));
    // Focus changes go to FieldFocusListener with mode 2 and this context.
    field.setOnFocusChangeListener(new FieldFocusListener(2, context));
    return field;
  }

  public static LinearLayout labeledField(Context context, String label, EditText field) {
    LinearLayout wrapper = verticalColumn(context);
    wrapper.addView(createLabel(context, label, 13.5f, 0xFF7A6A62));
    // The 6 dp top margin separates the label above from the field.
    wrapper.addView(field, makeLayoutParams(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 6, 0, 0));
    return wrapper;
  }

  public static TextView createLabel(Context context, String text, float size, int color) {
    TextView base = text(context, text, size, color);
    base.setTypeface(buttonFont);
    return base;
  }

  public static GradientDrawable roundedRect(int color, float radius) {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setColor(color);
    drawable.setCornerRadius(radius);
    return drawable;
  }

  // rounded rect with a coloured ripple on press
  public static RippleDrawable rippleOf(GradientDrawable shape, int tint) {
    // With a null mask, the ripple is clipped to the shape's own outline, so it keeps the rounded
    // corners.
    return new RippleDrawable(ColorStateList.valueOf(tint), shape, null);
  }

  public static LinearLayout sectionHeader(MainActivity activity, String kicker, String title, String actionText,
      View.OnClickListener onAction) {
    LinearLayout row = new LinearLayout(activity);
    row.setOrientation(LinearLayout.HORIZONTAL);
    // Bottom gravity lines up the action text with the baseline area of the larger title.
    row.setGravity(Gravity.BOTTOM);

    LinearLayout left = verticalColumn(activity);
    // kicker and actionText may each be null to leave out the eyebrow line or the action link.
    if (kicker != null) {
      left.addView(eyebrowLabel(activity, kicker), makeLayoutParams(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 4));
    }
    left.addView(titleText(activity, title, 27));
    // The title column takes all spare width through weight 1, which pushes the action to the
    // right edge.
    row.addView(left, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

    if (actionText != null) {
      TextView action = boldText(activity, actionText.toUpperCase(), 11.5f, 0xFF6E4436);
      action.setLetterSpacing(0.14f);
      action.setPadding(dp(activity, 10), dp(activity, 8), 0, dp(activity, 6));
      action.setOnClickListener(onAction);
      row.addView(action);
    }
    return row;
  }

  public static void setPref(String key, String value) {
    // Stored under "pref_" plus the key, the same namespace getPref reads, so these never clash
    // with the bag, user or cache entries.
    prefs.edit().putString("pref_".concat(key), value).apply();
  }

  public static GradientDrawable borderedRect(int fill, int stroke, int width, float radius) {
    GradientDrawable drawable = roundedRect(fill, radius);
    drawable.setStroke(width, stroke);
    return drawable;
  }

  public static TextView styledButton(Context context, String text, int style, View.OnClickListener action) {
    // Buttons are all-caps
    TextView button = text(context, text.toUpperCase(java.util.Locale.ROOT), 13, 0xFFFFFFFF);
    button.setTypeface(labelFont);
    button.setLetterSpacing(0.14f);
    button.setGravity(Gravity.CENTER);
    button.setMinHeight(dp(context, 52));
    button.setPadding(dp(context, 22), dp(context, 14), dp(context, 22), dp(context, 14));
    float radius = dp(context, 26);
    int tint = 0x33FFFFFF;
    // Style 1 is an outlined button with dark text, 2 and the default are solid fills, and 3 is a
    // diagonal gradient with dark text. Any unknown style gets the default fill.
    if (style == 1) {
      button.setTextColor(0xFF33231F);
      button.setBackground(rippleOf(borderedRect(0x00000000, 0x4D33231F, dp(context, 1.2f), radius), 0x1A6E4436));
    } else if (style == 2) {
      button.setBackground(rippleOf(roundedRect(0xFF1F7A4D, radius), tint));
    } else if (style == 3) {
      button.setTextColor(0xFF2A1A17);
      button.setBackground(rippleOf(gradientFill(0xFFF1DDB0, radius, 0xFFC9A46A), tint));
    } else {
      button.setBackground(rippleOf(roundedRect(0xFF6E4436, radius), tint));
    }
    button.setClickable(true);
    button.setFocusable(true);
    // The caller's action is wrapped in HapticClickListener with mode 1, unlike pillButton, which
    // uses mode 0.
    button.setOnClickListener(new HapticClickListener(action, 1));
    return button;
  }

  public static LinearLayout.LayoutParams makeLayoutParams(Context context, int width, int height, float left, float top,
      float right, float bottom) {
    // Negative sizes are the MATCH_PARENT (-1) and WRAP_CONTENT (-2) constants and pass through
    // unchanged. Zero and positive values are treated as dp, so 0 stays 0 for weighted children.
    // Margins are always converted.
    int pxWidth = width >= 0 ? dp(context, width) : width;
    int pxHeight = height >= 0 ? dp(context, height) : height;
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pxWidth, pxHeight);
    params.setMargins(dp(context, left), dp(context, top), dp(context, right), dp(context, bottom));
    return params;
  }

  public static TextView eyebrowLabel(Context context, String text) {
    TextView view = text(context, text.toUpperCase(java.util.Locale.ROOT), 11.5f, 0xFFB08A55);
    view.setTypeface(labelFont);
    view.setLetterSpacing(0.22f);
    return view;
  }

  // Loads an image via Glide, falling back to the app mark when there is no URL
  public static void loadImage(ImageView view, String url) {
    // Empty, null or the literal text "null" (what a JSON null can become once read as a string)
    // all show the app mark centred instead of making a request.
    if (TextUtils.isEmpty(url) || "null".equals(url)) {
      view.setImageResource(R.drawable.app_mark);
      view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      return;
    }
    Glide.with(view).load(url)
        .diskCacheStrategy(DiskCacheStrategy.DATA)
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(view);
  }

  public static LinearLayout horizontalRow(Context context) {
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.HORIZONTAL);
    layout.setGravity(Gravity.CENTER_VERTICAL);
    return layout;
  }

  public static View divider(Context context) {
    View line = new View(context);
    line.setBackgroundColor(0xFFEADFD2);
    // One dp tall and full width, with 14 dp of space above and below.
    line.setLayoutParams(makeLayoutParams(context, ViewGroup.LayoutParams.MATCH_PARENT, 1, 0, 14, 0, 14));
    return line;
  }

  public static GradientDrawable gradientFill(int startColor, float radius, int endColor) {
    // The two colours blend from the top-left corner to the bottom-right.
    GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{startColor, endColor});
    drawable.setCornerRadius(radius);
    return drawable;
  }

  // Renders a list of content blocks (headings, paragraphs, lists, images, tables, quotes)
  public static void renderBlocks(MainActivity activity, LinearLayout parent, JSONArray blocks) {
    // A null array renders nothing; malformed entries are skipped one by one further down.
    if (blocks == null) {
      return;
    }
    // Holds the table being filled by consecutive "row" blocks. Any other block type resets it, so
    // row, row, p, row produces two separate tables.
    LinearLayout table = null;
    for (int index = 0; index < blocks.length(); index++) {
      JSONObject block = blocks.optJSONObject(index);
      if (block == null) {
        continue;
      }
      // optString never returns null, so the switch is safe; a missing type is "" and falls to the
      // paragraph default.
      String type = block.optString("type");
      String value = block.optString("text");
      if (!"row".equals(type)) {
        table = null;
      }
      switch (type) {
        case "h2":
          parent.addView(titleText(activity, value, 25), makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 22, 0, 8));
          break;
        case "h3": {
          TextView heading = text(activity, value, 19, 0xFF33231F);
          heading.setTypeface(headingFont);
          parent.addView(heading, makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 14, 0, 6));
          break;
        }
        case "quote": {
          LinearLayout quote = horizontalRow(activity);
          View bar = new View(activity);
          bar.setBackgroundColor(0xFFB08A55);
          quote.addView(bar, new LinearLayout.LayoutParams(dp(activity, 3), LinearLayout.LayoutParams.MATCH_PARENT));
          TextView quoteBody = text(activity, value, 20, 0xFF6E4436);
          quoteBody.setTypeface(quoteFont);
          quoteBody.setPadding(dp(activity, 14), dp(activity, 2), 0, dp(activity, 2));
          quote.addView(quoteBody, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
          parent.addView(quote, makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 12, 0, 12));
          break;
        }
        case "li": {
          LinearLayout bullet = horizontalRow(activity);
          bullet.setGravity(Gravity.TOP);
          View dot = new View(activity);
          dot.setBackground(roundedRect(0xFFB08A55, dp(activity, 3)));
          bullet.addView(dot, makeLayoutParams(activity, 6, 6, 2, 10, 12, 0));
          TextView point = bodyText(activity, value, 15.5f, 0xFF33231F);
          point.setLineSpacing(0, 1.18f);
          bullet.addView(point, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
          parent.addView(bullet, makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 3, 0, 5));
          break;
        }
        case "img": {
          // A missing src gives null, which imageCard shows as the app mark.
          ViewGroup photo = imageCard(activity, block.optString("src", null), 18, 0.75f);
          // Child 0 is the ImageView that imageCard adds first.
          photo.getChildAt(0).setContentDescription(block.optString("alt"));
          parent.addView(photo, makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 12, 0, 6));
          break;
        }
        case "caption": {
          TextView caption = bodyText(activity, value, 12.5f, 0xFF7A6A62);
          caption.setGravity(Gravity.CENTER);
          parent.addView(caption, makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 10));
          break;
        }
        case "row": {
          if (table == null) {
            table = verticalColumn(activity);
            table.setBackground(borderedRect(0xFFFFFFFF, 0xFFEADFD2, dp(activity, 1), dp(activity, 14)));
            table.setPadding(dp(activity, 4), dp(activity, 4), dp(activity, 4), dp(activity, 4));
            // The table sits inside a horizontal scroller, so rows wider than the screen scroll
            // instead of squeezing their cells.
            parent.addView(scrollable(activity, table), makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 8, 0, 12));
          }
          // A row without a cells array still adds an empty line to the table.
          JSONArray cells = block.optJSONArray("cells");
          boolean header = block.optBoolean("head");
          LinearLayout line = horizontalRow(activity);
          if (header) {
            line.setBackground(roundedRect(0xFFF3E9DC, dp(activity, 10)));
          }
          for (int cell = 0; cells != null && cell < cells.length(); cell++) {
            TextView cellView = header
                ? boldText(activity, cells.optString(cell), 12.5f, 0xFF33231F)
                : bodyText(activity, cells.optString(cell), 13.5f, 0xFF33231F);
            cellView.setPadding(dp(activity, 10), dp(activity, 9), dp(activity, 10), dp(activity, 9));
            // A minimum width of 64 dp keeps narrow cells readable. Cells are not aligned across
            // rows; each line sizes its own cells.
            cellView.setMinWidth(dp(activity, 64));
            line.addView(cellView);
          }
          table.addView(line);
          break;
        }
        // Unknown types, including "p" and a missing type, render as body paragraphs.
        default: {
          TextView paragraph = bodyText(activity, value, 15.5f, 0xFF33231F);
          paragraph.setLineSpacing(0, 1.22f);
          parent.addView(paragraph, makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 4, 0, 10));
          break;
        }
      }
    }
  }

  public static TextView titleText(Context context, CharSequence text, float size) {
    TextView view = text(context, text, size, 0xFF33231F);
    view.setTypeface(titleFont);
    view.setLineSpacing(0, 1.05f);
    return view;
  }

  public static JSONObject loadUser() {
    try {
      // A missing or corrupt user gives an empty object, so callers can use optString without null
      // checks.
      return new JSONObject(prefs.getString("user", "{}"));
    } catch (Exception ignored) {
      return new JSONObject();
    }
  }

  // Image inside a frame whose aspect ratio follows the loaded picture
  public static AspectFrameLayout imageCard(MainActivity activity, String url, float radius, float ratio) {
    // The same one-element array goes to both the frame and the Glide listener, so a ratio written
    // through one is seen by the other; ratio is the starting value.
    float[] ratioHolder = {ratio};
    AspectFrameLayout frame = new AspectFrameLayout(activity, ratioHolder);
    ImageView image = new ImageView(activity);
    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
    image.setBackground(gradientFill(0xFFF2E6DA, dp(activity, radius), 0xFFE3CDB9));
    image.setClipToOutline(true);
    frame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    // Only real URLs get the listener. Otherwise loadImage puts the app mark in, and the frame
    // keeps the given ratio.
    if (!TextUtils.isEmpty(url) && !"null".equals(url)) {
      Glide.with(image).load(url)
          .diskCacheStrategy(DiskCacheStrategy.DATA)
          .transition(DrawableTransitionOptions.withCrossFade())
          .listener(new LayoutPair(ratioHolder, frame))
          .into(image);
      return frame;
    }
    loadImage(image, url);
    return frame;
  }

  public static void addToBag(JSONObject product, String size, int qty) {
    JSONArray bag = loadBag();
    try {
      // A line matches on product id together with size, so the same product in two sizes gives
      // two lines.
      for (int index = 0; index < bag.length(); index++) {
        JSONObject line = bag.getJSONObject(index);
        if (line.optInt("id") == product.optInt("id") && size.equals(line.optString("size"))) {
          // Quantity is capped at 10: 8 in the bag plus 5 added stores 10.
          line.put("qty", Math.min(10, line.optInt("qty") + qty));
          // The merge path saves and returns here, so the append below runs only when no line
          // matched.
          saveBag(bag);
          return;
        }
      }
      JSONObject line = new JSONObject();
      line.put("id", product.optInt("id"));
      // Copies name, image and price at add time, so the bag shows them later without the product
      // object.
      line.put("slug", product.optString("slug"));
      line.put("name", product.optString("name"));
      line.put("image", product.optString("image"));
      line.put("price", product.optInt("price"));
      line.put("size", size);
      line.put("qty", Math.min(10, qty));
      bag.put(line);
    } catch (Exception ignored) {
    }
    // Saves even if building the line threw, so the listener still fires.
    saveBag(bag);
  }

  public static void saveBag(JSONArray bag) {
    // apply() updates the in-memory preferences at once, so a listener that calls loadBag or
    // bagCount sees the new bag.
    prefs.edit().putString("bag", bag.toString()).apply();
    if (bagListener != null) {
      bagListener.run();
    }
  }

  public static JSONArray loadBag() {
    try {
      return new JSONArray(prefs.getString("bag", "[]"));
    } catch (Exception ignored) {
      return new JSONArray();
    }
  }

  public static int bagCount() {
    JSONArray bag = loadBag();
    int total = 0;
    for (int index = 0; index < bag.length(); index++) {
      // Sums quantities, not lines: two lines with qty 2 and 3 count 5. A line with no qty counts
      // as 1.
      total += bag.optJSONObject(index).optInt("qty", 1);
    }
    return total;
  }

  public static JSONArray bagPayload() {
    JSONArray items = new JSONArray();
    JSONArray bag = loadBag();
    try {
      for (int index = 0; index < bag.length(); index++) {
        JSONObject line = bag.getJSONObject(index);
        // Keeps only id, size and qty for each line, dropping the display fields stored by
        // addToBag.
        items.put(new JSONObject().put("id", line.optInt("id")).put("size", line.optString("size")).put("qty", line.optInt("qty", 1)));
      }
    } catch (Exception ignored) {
    }
    return items;
  }

  public static LinearLayout verticalColumn(Context context) {
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    return layout;
  }

  public static TextView pillButton(Context context, String text, boolean primary, View.OnClickListener action) {
    // Primary pills get light text on a solid fill; others get dark text on a white fill with a
    // hairline border.
    TextView view = text(context, text, 13.5f, primary ? 0xFFFFFFFF : 0xFF33231F);
    view.setTypeface(buttonFont);
    view.setGravity(Gravity.CENTER);
    view.setPadding(dp(context, 16), dp(context, 9), dp(context, 16), dp(context, 9));
    RippleDrawable ink = rippleOf(primary
        ? roundedRect(0xFF6E4436, dp(context, 20))
        : borderedRect(0xFFFFFFFF, 0xFFEADFD2, dp(context, 1), dp(context, 20)), 0x226E4436);
    view.setBackground(ink);
    view.setSingleLine(true);
    view.setOnClickListener(new HapticClickListener(action, 0));
    return view;
  }

  public static TextView text(Context context, CharSequence value, float sp, int color) {
    TextView view = new TextView(context);
    view.setText(value);
    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    view.setTextColor(color);
    // Keeps the font's extra top and bottom padding, so heights include it.
    view.setIncludeFontPadding(true);
    return view;
  }

  public static TextView bodyText(Context context, CharSequence value, float sp, int color) {
    TextView view = text(context, value, sp, color);
    view.setTypeface(bodyFont);
    // Body text gets 1.3x line height. Callers such as renderBlocks override it afterwards where
    // needed.
    view.setLineSpacing(0, 1.3f);
    return view;
  }

  public static TextView boldText(Context context, String value, float sp, int color) {
    TextView view = text(context, value, sp, color);
    view.setTypeface(labelFont);
    return view;
  }

  public static JSONObject loadCache(String key) {
    try {
      String stored = prefs.getString("cache_" + key, null);
      // Returns null both when nothing is stored and when the stored text won't parse, so callers
      // must check for null.
      return stored == null ? null : new JSONObject(stored);
    } catch (Exception ignored) {
      return null;
    }
  }

  public static void saveCache(String key, JSONObject value) {
    // Stored under "cache_" plus the key, matching loadCache.
    prefs.edit().putString("cache_" + key, value.toString()).apply();
  }

  public static String getPref(String key, String fallback) {
    // The key gets the "pref_" prefix, so getPref("avatar", ...) reads "pref_avatar".
    return prefs.getString("pref_".concat(key), fallback);
  }

  public static LinearLayout priceRow(MainActivity activity, int price, int was, float size) {
    LinearLayout row = horizontalRow(activity);
    row.addView(boldText(activity, formatPrice(price), size, 0xFF6E4436));
    // The old price appears only when it is higher. A was of 0 hides it, so price 1999 with was
    // 2499 shows "Rs. 1,999" beside a struck "Rs. 2,499" 1.5 sp smaller.
    if (was > price) {
      TextView strike = bodyText(activity, formatPrice(was), size - 1.5f, 0xFF7A6A62);
      strike.setPaintFlags(strike.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
      row.addView(strike, makeLayoutParams(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 8, 0, 0, 0));
    }
    return row;
  }

  public static HorizontalScrollView scrollable(Context context, LinearLayout child) {
    HorizontalScrollView scroll = new HorizontalScrollView(context);
    scroll.setHorizontalScrollBarEnabled(false);
    // Without clipping to padding, content can be drawn into the row's side padding while
    // scrolling.
    scroll.setClipToPadding(false);
    scroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
    scroll.addView(child);
    return scroll;
  }

  public static boolean isLoggedIn() {
    // Signed in means only that a "token" entry exists; its value isn't checked.
    return prefs.getString("token", null) != null;
  }

  public static int avatarResId(Context context, String key) {
    // Looks up drawable "av_" plus the key by name, with a null key read as "dress". getIdentifier
    // returns 0 for an unknown name, which falls back to the dress art.
    int id = context.getResources().getIdentifier("av_" + (key == null ? "dress" : key), "drawable", context.getPackageName());
    return id == 0 ? R.drawable.av_dress : id;
  }

  public static LinearLayout articleCard(final MainActivity activity, final JSONObject article, boolean big) {
    LinearLayout card = verticalColumn(activity);
    // 0.525 is the starting ratio; imageCard's listener can see a different one once the picture
    // loads.
    card.addView(imageCard(activity, article.optString("image", null), 20f, 0.525f));

    LinearLayout meta = horizontalRow(activity);
    meta.addView(eyebrowLabel(activity, article.optString("category", "Style guide")));
    // Defaults to 2 minutes, giving "  ·  2 min read".
    meta.addView(bodyText(activity, "  ·  " + article.optInt("minutes", 2) + " min read", 12f, 0xFF7A6A62));
    card.addView(meta, makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2, 12, 2, 4));

    card.addView(titleText(activity, article.optString("title"), big ? 25 : 20),
        makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2, 0, 2, 4));
    // Big cards get a larger title and an excerpt cut to three lines with an ellipsis.
    if (big) {
      TextView excerpt = bodyText(activity, article.optString("excerpt"), 14.5f, 0xFF7A6A62);
      excerpt.setMaxLines(3);
      excerpt.setEllipsize(TextUtils.TruncateAt.END);
      card.addView(excerpt, makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2, 2, 2, 0));
    }
    card.setClickable(true);
    // Opens the article through OpenPageClickListener with mode 0; productCard passes 1.
    card.setOnClickListener(new OpenPageClickListener(activity, article, 0));
    return card;
  }

  public static JSONArray loadRecent() {
    try {
      return new JSONArray(prefs.getString("recent", "[]"));
    } catch (Exception ignored) {
      return new JSONArray();
    }
  }

  public static JSONObject loadDetails() {
    try {
      return new JSONObject(prefs.getString("details", "{}"));
    } catch (Exception ignored) {
      return new JSONObject();
    }
  }

  public static LinearLayout productCard(final MainActivity activity, final JSONObject product) {
    LinearLayout card = verticalColumn(activity);

    FrameLayout art = new FrameLayout(activity);
    art.addView(wrapInRatioFrame(activity, roundedImage(activity, product.optString("image", null), 18), 1.28f),
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    String badge = null;
    // A sale with a positive discount shows e.g. "-20%". Otherwise a new item shows "NEW". A sale
    // with a zero discount that isn't new shows no chip.
    if (product.optBoolean("on_sale") && product.optInt("discount") > 0) {
      badge = "-" + product.optInt("discount") + "%";
    } else if (product.optBoolean("is_new")) {
      badge = "NEW";
    }
    if (badge != null) {
      // The chip colours follow on_sale, not the chip text, so an on-sale product with a zero
      // discount that is new shows "NEW" in sale colours.
      TextView chip = boldText(activity, badge, 10.5f, product.optBoolean("on_sale") ? 0xFFFFFFFF : 0xFF33231F);
      chip.setLetterSpacing(0.12f);
      chip.setBackground(roundedRect(product.optBoolean("on_sale") ? 0xFFB3412E : 0xF2FBF7F2, dp(activity, 10)));
      chip.setPadding(dp(activity, 9), dp(activity, 4), dp(activity, 9), dp(activity, 4));
      FrameLayout.LayoutParams chipLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
      chipLp.setMargins(dp(activity, 10), dp(activity, 10), 0, 0);
      art.addView(chip, chipLp);
    }
    // in_stock defaults to true, so "SOLD OUT" shows only when the field is explicitly false.
    if (!product.optBoolean("in_stock", true)) {
      TextView out = boldText(activity, "SOLD OUT", 10.5f, 0xFFFFFFFF);
      out.setLetterSpacing(0.12f);
      out.setBackground(roundedRect(0xCC2A1A17, dp(activity, 10)));
      out.setPadding(dp(activity, 9), dp(activity, 4), dp(activity, 9), dp(activity, 4));
      FrameLayout.LayoutParams outLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
      outLp.setMargins(dp(activity, 10), 0, 0, dp(activity, 10));
      art.addView(out, outLp);
    }
    card.addView(art);

    TextView name = titleText(activity, product.optString("name"), 17.5f);
    name.setMaxLines(2);
    name.setEllipsize(TextUtils.TruncateAt.END);
    card.addView(name, makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2, 10, 2, 2));

    // A JSON null "was" becomes 0, which priceRow reads as no old price.
    card.addView(priceRow(activity, product.optInt("price"), product.isNull("was") ? 0 : product.optInt("was"), 14.5f),
        makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2, 0, 2, 0));

    JSONArray sizes = product.optJSONArray("sizes");
    if (sizes != null && sizes.length() > 0) {
      StringBuilder available = new StringBuilder();
      // Joins only the sizes marked available, so S and L available with M not gives "S · L". If
      // none are available, the line is left out.
      for (int index = 0; index < sizes.length(); index++) {
        JSONObject size = sizes.optJSONObject(index);
        if (size != null && size.optBoolean("available")) {
          available.append(available.length() > 0 ? " · " : "").append(size.optString("size"));
        }
      }
      if (available.length() > 0) {
        card.addView(bodyText(activity, available.toString(), 12f, 0xFF7A6A62),
            makeLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2, 2, 2, 0));
      }
    }

    card.setClickable(true);
    card.setOnClickListener(new OpenPageClickListener(activity, product, 1));
    return card;
  }

  // Puts a view into a frame with a fixed aspect ratio
  public static RatioFrameLayout wrapInRatioFrame(Context context, View child, float ratio) {
    // The child fills the frame, so RatioFrameLayout's ratio alone decides the shape.
    RatioFrameLayout frame = new RatioFrameLayout(context, ratio);
    frame.addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    return frame;
  }

  // Horizontal rail of product cards, each sized to a share of the screen width
  public static HorizontalScrollView horizontalProducts(MainActivity activity, JSONArray products) {
    LinearLayout row = horizontalRow(activity);
    row.setGravity(Gravity.TOP);
    // Rows start with 20 dp of padding. Each card adds a 14 dp right margin, so the last card plus
    // the 6 dp end padding also leaves 20 dp.
    int start = dp(activity, 20);
    int end = dp(activity, 6);
    row.setPadding(start, 0, end, 0);
    // Each card is 44% of the screen width, truncated: 1080 px gives 475 px, so about two cards
    // show with the next one peeking in.
    int cardWidth = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.44f);
    for (int index = 0; index < products.length(); index++) {
      LinearLayout card = productCard(activity, products.optJSONObject(index));
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cardWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
      params.rightMargin = dp(activity, 14);
      row.addView(card, params);
    }
    return scrollable(activity, row);
  }

  // Product/article image clipped to a rounded corner (outline + clip for bitmaps)
  public static ImageView roundedImage(Context context, String url, float radiusDp) {
    ImageView image = new ImageView(context);
    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
    image.setBackground(gradientFill(0xFFF2E6DA, dp(context, radiusDp), 0xFFE3CDB9));
    // Clipping to the outline makes the rounded gradient background also round the corners of the
    // loaded bitmap.
    image.setClipToOutline(true);
    loadImage(image, url);
    return image;
  }

  public static int dp(Context context, float dp) {
    // Converts with the display density and rounds to whole pixels: 1.2 dp at density 2.0 is 2.4,
    // giving 2 px.
    return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
  }
}
