/*
 * A chunk type built with 0x206 that registers one ByteBackedInt count with its parent. toString
 * shows the class name and count only when getType returns 18.
 */
package unnamed;

public final class TrackedCounter extends ChunkType {
    public final ByteBackedInt count = new ByteBackedInt(4, 0);

    public TrackedCounter() {
        super((short) 0x206);
        super.register(count);
    }

    @Override
    public final String toString() {
        // Any other type falls back to the parent's text.
        if (getType() != 18) {
            return super.toString();
        }
        Class<TrackedCounter> type = TrackedCounter.class;
        StringBuilder builder = new StringBuilder();
        TextHelper.appendClassName(type, builder, " {count=");
        return builder.append(count).append('}').toString();
    }
}
