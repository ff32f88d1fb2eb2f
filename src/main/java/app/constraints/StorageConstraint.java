/*
 * A tracker-read constraint that keeps Constraint's default answers unchanged.
 */
package app.constraints;

import app.trackers.Tracker;

public class StorageConstraint extends Constraint {
    public StorageConstraint(Tracker tracker) {
        super(tracker);
    }
}
