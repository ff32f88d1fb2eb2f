package app.loader;

/**
 * A worker that serves the tasks of one TaskQueue.
 */
public class SerialWorker implements Worker {
    public final int tag;
    public final TaskQueue queue;

    public SerialWorker(int tag, TaskQueue queue) {
        this.tag = tag;
        this.queue = queue;
    }
}
