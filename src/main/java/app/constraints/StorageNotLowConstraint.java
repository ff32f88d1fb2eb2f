/*
 * Another tracker-read constraint that overrides none of Constraint's answers.
 */
package app.constraints;

import app.trackers.Tracker;

public class StorageNotLowConstraint extends Constraint {
    public StorageNotLowConstraint(Tracker tracker) {
        super(tracker);
    }
}
