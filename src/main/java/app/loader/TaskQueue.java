package app.loader;

/**
 * The queue a SerialWorker serves, with an int tag.
 */
public class TaskQueue {
    public final int tag;

    public TaskQueue(int tag) {
        this.tag = tag;
    }
}
