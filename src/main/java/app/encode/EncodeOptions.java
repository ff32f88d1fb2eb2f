package app.encode;

/**
 * Options passed to an Encoder.
 */
public class EncodeOptions {
}
