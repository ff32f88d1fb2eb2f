package app.common;

/**
 * Holds the object waiting for an activity result (the chat for speech, the order page for a
 * picked image).
 */
public final class TargetHolder {
    public final Object target;

    public TargetHolder(Object target) {
        this.target = target;
    }
}
