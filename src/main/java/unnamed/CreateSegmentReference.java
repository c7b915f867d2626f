/*
 * Wraps the createSegment function of SemaphoreSegments as a two-argument function reference
 * object. invoke builds a new Segment from an id and the previous segment.
 */
package unnamed;

public final class CreateSegmentReference extends FunctionReferenceBase implements Continuation3 {
    /**
     * Single shared instance, built once in the static initializer.
     */
    public static final CreateSegmentReference CREATE_SEGMENT;

    @Override
    public final Object invoke(final Object o, final Object o2) {
        // The first argument must be a Number and the second a Segment or null, or the casts
        // throw.
        final long id = ((Number)o).longValue();
        final Segment prev = (Segment)o2;
        // Touching the field makes sure SemaphoreSegments is initialised.
        final int segmentSize = SemaphoreSegments.segmentSize;
        return new Segment(id, prev, 0);
    }

    static {
        // Passes arity 2, the owner class, the name and the JVM signature to the reference base.
        CREATE_SEGMENT = new CreateSegmentReference(2, SemaphoreSegments.class, "createSegment", "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1);
    }

    public CreateSegmentReference(final int n, final Class clazz, final String s, final String s2, final int n2) {
        super(n, clazz, s, s2, n2);
    }
}
