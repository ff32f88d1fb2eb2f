package app.constraints;

import app.model.WorkSpec;
import app.trackers.Tracker;

/**
 * One condition a piece of work may wait for, read from its tracker. isMet returning true means
 * the tracker's state blocks the work.
 */
public abstract class Constraint {
    public final Tracker tracker;

    protected Constraint(Tracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Whether the spec asks for this constraint. A WorkSpec carries only its id, so no spec asks
     * for one.
     */
    public boolean isRelevant(WorkSpec spec) {
        return false;
    }

    /**
     * Whether the state blocks the work. No state is known to block.
     */
    public boolean isMet(Object state) {
        return false;
    }
}
