/*
 * Integer counter kept as a history in a RingBuffer: getValue reads the newest element, and
 * increment pushes the newest value plus a delta. Both work under the object's monitor.
 */
package unnamed;

public final class CounterValue extends RingBuffer implements ValueSource {
    // the current value is the last element held in the ring buffer
    @Override
    public final Object getValue() {
        int value;
        synchronized (this) {
            long headIndex = this.head;
            long tailIndex = this.position();
            // size counts elements from head to position plus pending. The newest sits at head +
            // size - 1, masked with length - 1, which relies on a power-of-two buffer length; for
            // example head 6, size 3, length 4 gives 8 & 3 = 0.
            int size = (int) ((tailIndex + this.pending) - headIndex);
            Object[] storage = this.buffer;
            value = ((Number) storage[((int) (headIndex + size - 1L)) & (storage.length - 1)]).intValue();
        }
        return value;
    }

    public final void increment(int value) {
        synchronized (this) {
            long headIndex = this.head;
            long tailIndex = this.position();
            int size = (int) ((tailIndex + this.pending) - headIndex);
            Object[] storage = this.buffer;
            Object current = storage[((int) (headIndex + size - 1L)) & (storage.length - 1)];
            // The read and the push share one synchronized block, so two concurrent increments
            // cannot both build on the same newest value.
            this.push(((Number) current).intValue() + value);
        }
    }

    public CounterValue(int capacity, int extraCapacity, BufferMode mode) {
        super(capacity, extraCapacity, mode);
    }
}
