package app.loader;

/**
 * What a WorkerFactory creates.
 */
public interface Worker {
}
