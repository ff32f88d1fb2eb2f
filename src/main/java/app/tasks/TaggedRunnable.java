/*
 * Runs one deferred step, chosen by tag, against a target object and a single argument. Tags
 * deliver a font or JSON result, apply a picked zone or sort value, detach a view, or run a
 * two-stage payment-proof upload. In that upload, tag 8 reads and shrinks the chosen image, then
 * posts a tag 9 runnable through ApiClient.mainHandler, which starts the request or reports
 * failure.
 */
package app.tasks;

import app.shop.ApiClient;
import app.shop.ApiRequestTask;
import app.shop.BagPage;
import app.shop.CheckoutPage;
import app.shop.JsonCallback;
import app.shop.OrderDetailPage;
import app.shop.RequestCallback;
import app.shop.ShopScreen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import com.thehouseofyasuka.app.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public final class TaggedRunnable implements Runnable {
    public final int tag;
    public final Object target;
    public final Object argument;

    public TaggedRunnable(Object target, int tag, Object argument) {
        this.tag = tag;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Tags 1 to 3 and any tag above 10 match no case and do nothing.
        switch (this.tag) {
            case 0:
                ((ResourcesCompat.FontCallback) this.target).onFontRetrieved((Typeface) this.argument);
                return;
            case 4:
                ((JsonCallback) this.target).onSuccess((JSONObject) this.argument);
                return;
            case 5:
                ((BagPage) ((QuoteRequest) this.target).owner).requestQuote((LinearLayout) this.argument);
                return;
            case 6:
                CheckoutPage checkoutPage = (CheckoutPage) this.target;
                // Only the first array element is used; renderZones runs before loadQuote, so both
                // see the new zone.
                checkoutPage.zone = ((String[]) this.argument)[0];
                checkoutPage.renderZones();
                checkoutPage.loadQuote();
                return;
            case 7:
                View view = (View) this.argument;
                ((MainActivity) this.target).screenContainer.removeView(view);
                // After removal, the offset and opacity are reset so the view is at rest and
                // opaque if it is added again.
                view.setTranslationX(0.0f);
                view.setAlpha(1.0f);
                return;
            case 8:
                Uri uri = (Uri) this.argument;
                final OrderDetailPage orderDetailPage = (OrderDetailPage) this.target;
                // Stays null if decoding yields nothing or any step throws; tag 9 treats null as a
                // failed read.
                byte[] imageBytes = null;
                // Decode with a sample size that keeps the longest side near 3200px,
                // then scale to at most 1600px and re-encode as JPEG.
                try {
                    BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
                    boundsOptions.inJustDecodeBounds = true;
                    try (InputStream boundsStream = orderDetailPage.activity.getContentResolver().openInputStream(uri)) {
                        BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
                    }
                    int sampleSize = 1;
                    // Example: for 7000x5000, 7000 > 3200 gives 2, 3500 > 3200 gives 4, and 1750
                    // stops the loop at sampleSize 4.
                    while (Math.max(boundsOptions.outWidth, boundsOptions.outHeight) / sampleSize > 3200) {
                        sampleSize *= 2;
                    }
                    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                    decodeOptions.inSampleSize = sampleSize;
                    Bitmap decoded;
                    try (InputStream pixelStream = orderDetailPage.activity.getContentResolver().openInputStream(uri)) {
                        decoded = BitmapFactory.decodeStream(pixelStream, null, decodeOptions);
                    }
                    if (decoded != null) {
                        // For a 1750x1250 sampled bitmap, scale is 1600/1750 ≈ 0.914, giving
                        // 1600x1143; bitmaps within 1600px keep scale 1.
                        float scale = Math.min(1.0f, 1600.0f / Math.max(decoded.getWidth(), decoded.getHeight()));
                        Bitmap scaled = scale < 1.0f ? Bitmap.createScaledBitmap(decoded, Math.round(decoded.getWidth() * scale), Math.round(decoded.getHeight() * scale), true) : decoded;
                        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                        scaled.compress(Bitmap.CompressFormat.JPEG, 86, jpeg);
                        imageBytes = jpeg.toByteArray();
                    }
                } catch (Exception ignored) {
                }
                // Runs even after a caught exception, so tag 9 always gets either the bytes or
                // null.
                ApiClient.mainHandler.post(new TaggedRunnable(orderDetailPage, 9, imageBytes));
                return;
            case 9:
                OrderDetailPage page = (OrderDetailPage) this.target;
                byte[] uploadBytes = (byte[]) this.argument;
                if (uploadBytes == null) {
                    // The flag is cleared and the order rebound before the toast.
                    page.uploading = false;
                    page.bindOrder();
                    page.host.showToast("Couldn't read that image. Please try another.");
                    return;
                } else {
                    // Example path: orders/<orderNumber>/<token>/payment; the POST runs on
                    // ApiClient.EXECUTOR and replies to a RequestCallback bound to this page.
                    String path = new StringBuilder("orders/").append(page.orderNumber).append("/").append(page.token).append("/payment").toString();
                    ApiClient.EXECUTOR.execute(new ApiRequestTask(path, "POST", null, "proof|payment.jpg|image/jpeg", uploadBytes, new RequestCallback(page, 1)));
                    return;
                }
            case 10:
                ((ShopScreen) this.target).sort = ((String[]) this.argument)[0];
                return;
        }
    }
}
