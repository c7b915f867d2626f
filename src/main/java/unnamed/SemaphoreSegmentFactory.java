/*
 * Singleton two-argument function reference to createSegment: invoke unboxes a Number id, takes
 * the previous SemaphoreSegment and returns a new segment built from both with 0 as the third
 * argument.
 */
package unnamed;

public final class SemaphoreSegmentFactory extends FunctionReferenceImpl implements Function2 {
    public static final SemaphoreSegmentFactory INSTANCE = new SemaphoreSegmentFactory(2, SemaphoreKt.class, "createSegment",
            "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1);

    @Override // unnamed.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Any boxed Number subtype is narrowed with longValue.
        long longValue = ((Number) obj).longValue();
        SemaphoreSegment segment = (SemaphoreSegment) obj2;
        int i = SemaphoreKt.a;
        return new SemaphoreSegment(longValue, segment, 0);
    }

    public SemaphoreSegmentFactory(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }
}
