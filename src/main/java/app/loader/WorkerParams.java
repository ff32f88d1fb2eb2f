package app.loader;

/**
 * What a WorkerFactory is given to create a Worker.
 */
public interface WorkerParams {
}
