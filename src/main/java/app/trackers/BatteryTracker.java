package app.trackers;

/**
 * Follows the battery level.
 */
public abstract class BatteryTracker extends Tracker {
}
