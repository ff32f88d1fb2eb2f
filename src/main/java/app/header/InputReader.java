package app.header;

import java.io.IOException;

/**
 * Reads an image header from a stream.
 */
public interface InputReader {
    int readUnsignedShort() throws IOException;

    short readByte() throws IOException;

    long skipBytes(long count) throws IOException;

    int readFully(int length, byte[] buffer) throws IOException;
}
