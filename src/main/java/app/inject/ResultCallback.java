package app.inject;

/**
 * Makes a new object each time it is asked.
 */
public interface ResultCallback {
    Object createFactory();
}
