package app.encode;

import java.io.File;

/**
 * Writes a source to a file; returns whether the write succeeded.
 */
public interface Encoder {
    boolean writeStreamToFile(Object source, File file, EncodeOptions options);
}
