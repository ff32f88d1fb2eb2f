package app.constraints;

import app.trackers.BatteryTracker;
import app.trackers.Tracker;

/**
 * A constraint read from one tracker; variant tells apart the constraints that share a tracker.
 */
public class TrackerConstraint extends Constraint {
    public final int variant;

    public TrackerConstraint(Tracker tracker, int variant) {
        super(tracker);
        this.variant = variant;
    }

    // The battery constraint takes variant 1, the one the other constructions leave free.
    public TrackerConstraint(BatteryTracker tracker) {
        this(tracker, 1);
    }
}
