/*
 * An immutable byte rope node that joins two ByteSequence children, with their sizes and tree
 * depth fixed at construction. Each range operation (copyTo, writeTo, partialHash,
 * partialUtf8State) splits the requested range at leftLength and hands each part to the child that
 * holds it. Where a running value is needed, it is threaded from the left part into the right.
 * equals walks both sequences leaf by leaf through LeafIterator, and hashCode is computed lazily
 * into the hash field. The static FIBONACCI table sets the minimum size a node of a given depth
 * needs to count as balanced.
 */
package unnamed;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

public final class ByteStringRope extends ByteSequence {
    /**
     * Fibonacci numbers 1, 2, 3, 5, 8 and so on, up to the largest that fits in a positive int,
     * then Integer.MAX_VALUE; isBalanced indexes it by depth.
     */
    public static final int[] FIBONACCI;
    /**
     * Cached hash, where 0 means not yet computed; this is why hashCode never stores 0.
     */
    public int hash = 0;
    public final ByteSequence left;
    public final ByteSequence right;
    public final int leftLength;
    public final int length;
    public final int depth;

    public ByteStringRope(ByteSequence left, ByteSequence right) {
        this.left = left;
        this.right = right;
        // Cached so the range methods can split at the left child's end without calling size
        // again.
        this.leftLength = left.size();
        this.length = right.size() + this.leftLength;
        this.depth = Math.max(left.treeDepth(), right.treeDepth()) + 1;
    }

    @Override
    public final boolean isBalanced() {
        // For example, depth 3 needs at least FIBONACCI[3] = 5 bytes and depth 4 at least 8.
        return this.length >= FIBONACCI[this.depth];
    }

    @Override
    public final String toUtf8String() throws UnsupportedEncodingException {
        byte[] bytes = this.toByteArray();
        return new String(bytes, "UTF-8");
    }

    @Override
    public final boolean isValidUtf8() {
        // The left child's end state becomes the right child's starting state, so the state is
        // carried across the join; only a final state of 0 counts as valid.
        int leftHash = this.left.partialUtf8State(0, 0, this.leftLength);
        int rightHash = this.right.partialUtf8State(leftHash, 0, this.right.size());
        return rightHash == 0;
    }

    @Override
    public final int size() {
        return this.length;
    }

    @Override
    public final int treeDepth() {
        return this.depth;
    }

    @Override
    public final void copyTo(int i, int j, int k, byte[] abyte0) {
        // Copies k bytes from rope offset i into abyte0 at j. With leftLength 10, i = 8 and k = 5,
        // the straddling branch copies 2 bytes from the left child to abyte0[j], then 3 bytes from
        // the right child's start to abyte0[j + 2].
        if (i + k <= this.leftLength) {
            this.left.copyTo(i, j, k, abyte0);
        } else if (i >= this.leftLength) {
            this.right.copyTo(i - this.leftLength, j, k, abyte0);
        } else {
            int l = this.leftLength - i;
            this.left.copyTo(i, j, l, abyte0);
            this.right.copyTo(0, j + l, k - l, abyte0);
        }
    }

    @Override
    public final void writeTo(OutputStream outputstream, int i, int j) {
        // Uses the same three-way split as copyTo, writing j bytes from offset i, with the left
        // part written to the stream before the right.
        if (i + j <= this.leftLength) {
            this.left.writeTo(outputstream, i, j);
        } else if (i >= this.leftLength) {
            this.right.writeTo(outputstream, i - this.leftLength, j);
        } else {
            int l = this.leftLength - i;
            this.left.writeTo(outputstream, i, l);
            this.right.writeTo(outputstream, 0, j - l);
        }
    }

    @Override
    public final int partialUtf8State(int i, int j, int k) {
        // i is the incoming state, j the offset and k the length; in the straddling case the left
        // part's result becomes the right part's incoming state.
        if (j + k <= this.leftLength) {
            return this.left.partialUtf8State(i, j, k);
        }
        if (j >= this.leftLength) {
            return this.right.partialUtf8State(i, j - this.leftLength, k);
        }
        int l = this.leftLength - j;
        int i1 = this.left.partialUtf8State(i, j, l);
        return this.right.partialUtf8State(i1, 0, k - l);
    }

    @Override
    public final int partialHash(int i, int j, int k) {
        // Uses the same split as partialUtf8State, chaining the running hash from the left part
        // into the right part.
        if (j + k <= this.leftLength) {
            return this.left.partialHash(i, j, k);
        }
        if (j >= this.leftLength) {
            return this.right.partialHash(i, j - this.leftLength, k);
        }
        int l = this.leftLength - j;
        int i1 = this.left.partialHash(i, j, l);
        return this.right.partialHash(i1, 0, k - l);
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        } else if (!(object instanceof ByteSequence)) {
            return false;
        } else {
            final ByteSequence other = (ByteSequence) object;
            // Sizes must match first, and two empty sequences are equal without visiting any
            // leaves.
            if (this.length != other.size()) {
                return false;
            } else if (this.length == 0) {
                return true;
            } else {
                // Cached hashes are compared only when both are nonzero, so this early rejection
                // never forces a hash computation.
                if (this.hash != 0) {
                    int hashCode2 = other.cachedHash();
                    if (hashCode2 != 0 && this.hash != hashCode2) {
                        return false;
                    }
                }
                // i counts the bytes matched so far; j and k are the offsets into the current leaf
                // of this sequence and of the other.
                LeafIterator coded = new LeafIterator(this);
                FlatBytes pit = coded.nextLeaf();
                LeafIterator coded2 = new LeafIterator(other);
                FlatBytes pit2 = coded2.nextLeaf();
                int i = 0;
                int j = 0;
                int k = 0;

                while (true) {
                    int remaining = pit.bytes.length - j;
                    int remaining2 = pit2.bytes.length - k;
                    // Each step compares the overlap of the two current leaves, which uses up at
                    // least one leaf and resets its offset, so at least one of j and k is always
                    // 0.
                    int l = Math.min(remaining, remaining2);
                    boolean flag;
                    // The call is made on the leaf whose offset is 0, passing the other leaf's
                    // offset. For example, leaves [3, 4] here against [7] there first compare 3
                    // bytes at k = 0, then call pit.rangeEquals(pit2, 3, 4), reaching i = 7, which
                    // equals the length.
                    if (j == 0) {
                        flag = pit.rangeEquals(pit2, k, l);
                    } else {
                        flag = pit2.rangeEquals(pit, j, l);
                    }

                    if (!flag) {
                        return false;
                    }

                    i += l;
                    // Going past the rope's length means the leaves hold more bytes than length
                    // claims, and this is reported through Failures.illegalState.
                    if (i >= this.length) {
                        if (i == this.length) {
                            return true;
                        }
                        Failures.illegalState();
                        return false;
                    }

                    if (l == remaining) {
                        pit = coded.nextLeaf();
                        j = 0;
                    } else {
                        j += l;
                    }

                    if (l == remaining2) {
                        pit2 = coded2.nextLeaf();
                        k = 0;
                    } else {
                        k += l;
                    }
                }
            }
        }
    }

    @Override
    public final Iterator iterator() {
        return new RopeByteIterator(this);
    }

    @Override
    public final int hashCode() {
        int i = this.hash;
        if (i == 0) {
            // Seeds the hash with the length and runs it over the whole rope; a result of 0 is
            // replaced by 1 so the cache counts as filled.
            i = this.length;
            i = this.partialHash(i, 0, i);
            if (i == 0) {
                i = 1;
            }

            this.hash = i;
        }

        return i;
    }

    @Override
    public final int cachedHash() {
        return this.hash;
    }

    static {
        // Adds terms until int addition overflows to a non-positive value, then appends
        // Integer.MAX_VALUE as the final entry.
        final ArrayList arrayList = new ArrayList();

        int i = 1;
        int i1 = 1;
        int j;
        while (i1 > 0) {
            arrayList.add(i1);
            j = i;
            i = i1;
            i1 = j + i;
        }

        arrayList.add(Integer.MAX_VALUE);
        FIBONACCI = new int[arrayList.size()];

        for (int k = 0; k < FIBONACCI.length; ++k) {
            FIBONACCI[k] = (Integer) arrayList.get(k);
        }

    }
}
