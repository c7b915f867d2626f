package unnamed;

/**
 * Line ending variants.
 */
public enum LineEnding {
    /** Single carriage return. */
    CR,
    /** Carriage return followed by line feed. */
    CRLF,
    /** Single line feed. */
    LF;
}
