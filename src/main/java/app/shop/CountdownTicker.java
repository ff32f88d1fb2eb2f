package app.shop;

import android.widget.TextView;

import java.util.Locale;

// Updates a days / hours / minutes / seconds countdown to a fixed end time.
public final class CountdownTicker implements Runnable {
    public final long endTimeMillis;
    public final TextView[] segments; // days, hours, minutes, seconds

    public CountdownTicker(long endTimeMillis, TextView[] segments) {
        this.endTimeMillis = endTimeMillis;
        this.segments = segments;
    }

    @Override
    public final void run() {
        // Clamped at zero, so after the end time every segment shows 00. Example: 90061 seconds
        // shows 01, 01, 01, 01.
        long remainingSeconds = Math.max(0, endTimeMillis - System.currentTimeMillis()) / 1000L;
        // Days above 99 print three digits.
        segments[0].setText(String.format(Locale.ROOT, "%02d", remainingSeconds / 86400L));
        segments[1].setText(String.format(Locale.ROOT, "%02d", (remainingSeconds % 86400L) / 3600L));
        segments[2].setText(String.format(Locale.ROOT, "%02d", (remainingSeconds % 3600L) / 60L));
        segments[3].setText(String.format(Locale.ROOT, "%02d", remainingSeconds % 60L));
        // Keeps posting even at zero; it stops only when removed from mainHandler.
        ApiClient.mainHandler.postDelayed(this, 1000L); // reschedules itself every second
    }
}
