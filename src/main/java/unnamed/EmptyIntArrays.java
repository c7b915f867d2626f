package unnamed;

/**
 * Shared empty int array.
 */
public abstract class EmptyIntArrays {

    /**
     * The shared empty int array.
     */
    public static final int[] EMPTY;

    static {
        new IntArrayList(0);
        // Zero-length, so one instance can be shared by all callers.
        EMPTY = new int[0];
    }
}
