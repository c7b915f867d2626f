package unnamed;

/**
 * Object that can be released.
 */
public interface Releasable2 {

    /**
     * Releases the object. The interface sets no rule on repeated calls.
     */
    void close();
}
