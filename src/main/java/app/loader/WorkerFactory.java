package app.loader;

/**
 * Creates a Worker from the given params.
 */
public interface WorkerFactory {
    Worker createWorker(WorkerParams params);
}
