package app.callback;

/**
 * Told when a back callback is enabled or disabled.
 */
public interface ChangeListener {
}
