/*
 * Sorts descriptors by the representation their MethodContext reports. One representation type
 * counts as inline, and value classes are those plus a second type.
 */
package unnamed;

public abstract class InlineClassesKt {
    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
        Node2 jvmInline = new Node2("kotlin.jvm.JvmInline");
        jvmInline.validate();
        Segment shortName = jvmInline.path.lastSegment();
        Node2 root = Node2.ROOT;
        SegmentUtils.of(shortName).value.toText();
        new Node2("kotlin.jvm.JvmName");
    }

    public static final boolean isInlineClass(ReferenceKey descriptor) {
        // Anything that is not a MethodContext, null included, gives false, because instanceof is
        // false for null.
        return descriptor instanceof MethodContext
                && (((MethodContext) descriptor).getRepresentation() instanceof zg2);
    }

    public static final boolean isValueClass(ReferenceKey descriptor) {
        return isInlineClass(descriptor)
                || (descriptor instanceof MethodContext
                && (((MethodContext) descriptor).getRepresentation() instanceof lp3));
    }
}
