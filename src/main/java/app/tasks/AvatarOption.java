package app.tasks;

import android.graphics.Typeface;

/**
 * Told the outcome of a font load: the loaded typeface, or the code of the failure.
 */
public abstract class AvatarOption {
    public abstract void applyTypeface(Typeface typeface);

    public abstract void handleCode(int code);
}
