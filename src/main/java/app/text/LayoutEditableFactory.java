package app.text;

import android.text.Editable;

/**
 * The shared Editable factory. instance is created once, under lock.
 */
public class LayoutEditableFactory extends Editable.Factory {
    public static final Object lock = new Object();

    public static volatile LayoutEditableFactory instance;

    public static Class<?> changeWatcherClass;

    public LayoutEditableFactory() {
    }
}
