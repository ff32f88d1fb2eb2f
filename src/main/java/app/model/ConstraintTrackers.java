package app.model;

/**
 * The trackers the constraints read; each is cast to its tracker type where used.
 */
public class ConstraintTrackers {
    public Object storageTracker;
    public Object networkTracker;
    public Object batteryTracker;
    public Object chargingTracker;
}
