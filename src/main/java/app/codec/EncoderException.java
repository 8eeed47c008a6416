package app.codec;

/**
 * Thrown when a value cannot be encoded, e.g. its charset is unknown.
 */
public class EncoderException extends Exception {
    public EncoderException(Throwable cause) {
        super(cause);
    }
}
