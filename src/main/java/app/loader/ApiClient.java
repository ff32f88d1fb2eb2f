package app.loader;

/**
 * A cache of at most size entries.
 */
public class ApiClient {
    public final long size;

    public ApiClient(long size) {
        this.size = size;
    }
}
