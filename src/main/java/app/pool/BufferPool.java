package app.pool;

/**
 * Lends arrays out and takes them back.
 */
public interface BufferPool {
    <T> T get(int size, Class<T> type);

    void put(Object array);
}
