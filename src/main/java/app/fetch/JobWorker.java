package app.fetch;

import app.flow.AppScreenHolder;
import app.loader.Worker;

/**
 * A worker built from another AppScreenHolder.
 */
public class JobWorker implements Worker {
    public final AppScreenHolder holder;

    public JobWorker(AppScreenHolder holder) {
        this.holder = holder;
    }
}
