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
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import com.thehouseofyasuka.app.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Dispatches on tag, with target and argument cast to that tag's types, so a mismatched pair
 * throws ClassCastException only when run.
 */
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
                // Only the first element is read; an empty array throws
                // ArrayIndexOutOfBoundsException.
                checkoutPage.zone = ((String[]) this.argument)[0];
                checkoutPage.renderZones();
                checkoutPage.loadQuote();
                return;
            case 7:
                ViewGroup viewGroup = ((MainActivity) this.target).screenContainer;
                View view = (View) this.argument;
                viewGroup.removeView(view);
                // Translation and alpha go back to their defaults, so the detached view shows
                // normally if added again.
                view.setTranslationX(0.0f);
                view.setAlpha(1.0f);
                return;
            case 8:
                Uri uri = (Uri) this.argument;
                final OrderDetailPage orderDetailPage = (OrderDetailPage) this.target;
                byte[] imageBytes = null;
                // Decode with a sample size that keeps the longest side near 3200px,
                // then scale to at most 1600px and re-encode as JPEG.
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // This pass reads only the dimensions and decodes no pixels.
                    options.inJustDecodeBounds = true;
                    // Each pass opens its own stream because the first decode consumes it.
                    try (InputStream openInputStream = orderDetailPage.activity.getContentResolver().openInputStream(uri)) {
                        BitmapFactory.decodeStream(openInputStream, null, options);
                    }
                    int sampleSize = 1;
                    // The sample size doubles until the longest side is at most 3200. For example,
                    // 8000 px gives 4 (8000 to 4000 to 2000). Unknown bounds (-1) leave it at 1.
                    while (Math.max(options.outWidth, options.outHeight) / sampleSize > 3200) {
                        sampleSize *= 2;
                    }
                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    options2.inSampleSize = sampleSize;
                    Bitmap decodeStream;
                    try (InputStream openInputStream2 = orderDetailPage.activity.getContentResolver().openInputStream(uri)) {
                        decodeStream = BitmapFactory.decodeStream(openInputStream2, null, options2);
                    }
                    if (decodeStream != null) {
                        // The factor is capped at 1, so small images are never enlarged. For
                        // example, 2000x1500 gives 0.8, which becomes 1600x1200.
                        float min = Math.min(1.0f, 1600.0f / Math.max(decodeStream.getWidth(), decodeStream.getHeight()));
                        Bitmap createScaledBitmap = min < 1.0f ? Bitmap.createScaledBitmap(decodeStream, Math.round(decodeStream.getWidth() * min), Math.round(decodeStream.getHeight() * min), true) : decodeStream;
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        createScaledBitmap.compress(Bitmap.CompressFormat.JPEG, 86, byteArrayOutputStream);
                        imageBytes = byteArrayOutputStream.toByteArray();
                    }
                } catch (Exception ignored) {
                }
                // The result is always posted, including null, so case 9 runs on the main handler
                // either way.
                ApiClient.mainHandler.post(new TaggedRunnable(orderDetailPage, 9, imageBytes));
                return;
            case 9:
                OrderDetailPage orderDetailPage2 = (OrderDetailPage) this.target;
                byte[] uploadBytes = (byte[]) this.argument;
                if (uploadBytes == null) {
                    // The flag is cleared before bindOrder so the rebind sees the upload as
                    // finished.
                    orderDetailPage2.uploading = false;
                    orderDetailPage2.bindOrder();
                    orderDetailPage2.host.showToast("Couldn't read that image. Please try another.");
                    return;
                } else {
                    // For example, order 42 with token abc gives "orders/42/abc/payment".
                    String path = new StringBuilder("orders/").append(orderDetailPage2.orderNumber).append("/").append(orderDetailPage2.token).append("/payment").toString();
                    RequestCallback callback = new RequestCallback(orderDetailPage2, 1);
                    ApiRequestTask requestTask = new ApiRequestTask(path, "POST", null, "proof|payment.jpg|image/jpeg", uploadBytes, callback);
                    ApiClient.EXECUTOR.execute(requestTask);
                    return;
                }
            case 10:
                ShopScreen shopScreen = (ShopScreen) this.target;
                // Only the first element is used, and nothing is reloaded here.
                shopScreen.sort = ((String[]) this.argument)[0];
                return;
        }
    }
}
