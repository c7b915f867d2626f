/*
 * Releases one ring slot by sequence under the ring's lock. It skips the release if the sequence
 * is already consumed or the slot holds another object; otherwise it clears the slot and advances
 * the head.
 */
package unnamed;

public final class RingSlotReleaser implements Releasable {
    public final RingBuffer ring;

    public final long sequence;
    public final Object payload;
    public final Resumable callback;

    public RingSlotReleaser(RingBuffer ring, long sequence, Object payload, Resumable callback) {
        this.ring = ring;
        this.sequence = sequence;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public final void run() {
        RingBuffer ring = this.ring;

        synchronized (ring) {
            if(sequence < ring.consumedCount()) {
                return;
            }

            Object[] slots = ring.slots;

            // Masking with length-1 assumes a power-of-two length: for example, sequence 10 with 8
            // slots maps to index 2.
            if(slots[(int)(sequence & (slots.length - 1))] != this) {
                return;
            }

            Illuminant.setSlot(slots, sequence, Illuminant.CLEARED);
            ring.advanceHead();
        }
    }
}
