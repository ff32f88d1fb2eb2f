package app.header;

import java.io.IOException;

/**
 * Thrown when the stream ends before the bytes asked for.
 */
public class EndOfStreamException extends IOException {
    public EndOfStreamException() {
    }
}
