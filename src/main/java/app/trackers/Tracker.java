package app.trackers;

/**
 * Follows one system condition and reports its current state.
 */
public abstract class Tracker {
    public abstract Object getState();
}
