package app.compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Looks up a system service by its class.
 */
public final class SystemServices {
    private SystemServices() {
    }

    public static <T> T getService(Context context, Class<T> serviceClass) {
        return ContextCompat.getSystemService(context, serviceClass);
    }
}
