/*
 * Iterates read-only over one of several sources, chosen by the type code given at construction.
 * The codes are 0 for a ReadOnlyList, 1 for an Object array, 2 for an ElementDescriptor's
 * elements, 3 to 5 for byte, int and long arrays, and any other code for a short array. The
 * integer arrays yield UnsignedByte, UnsignedInt, UnsignedLong and UnsignedShort wrappers. hasNext
 * and next dispatch on the same code, and remove always throws UnsupportedOperationException.
 */
package unnamed;

import java.util.Iterator;

/**
 * Read-only iterator over a list, a descriptor's elements or an array.
 */
public class SequenceIterator implements Iterator, ReadOnlyMarker {
    /**
     * For most types this is the next index, counting up from 0. For type 2 it is the number of
     * elements left, counting down from the element count.
     */
    public int position;
    public final Object source;
    public final int type;

    @Override
    public boolean hasNext() {
        int n = this.type;
        Object o = this.source;
        boolean z = false;
        switch (n) {
            case 0:
                if (this.position < ((ReadOnlyList) o).getSize()) {
                    z = true;
                }
                return z;
            case 1:
                if (this.position < ((Object[]) o).length) {
                    z = true;
                }
                return z;
            case 2:
                // Type 2 has more elements while the count of remaining elements is above zero.
                if (this.position > 0) {
                    z = true;
                }
                return z;
            case 3:
                if (this.position < ((byte[]) o).length) {
                    z = true;
                }
                return z;
            case 4:
                if (this.position < ((int[]) o).length) {
                    z = true;
                }
                return z;
            case 5:
                if (this.position < ((long[]) o).length) {
                    z = true;
                }
                return z;
            default:
                if (this.position < ((short[]) o).length) {
                    z = true;
                }
                return z;
        }
    }

    @Override
    public Object next() {
        switch (this.type) {
            case 0:
                // An exhausted list is reported through Log3.noSuchElement, and null is returned
                // if that call returns.
                if (hasNext()) {
                    return ((ReadOnlyList) this.source).get(this.position++);
                }
                Log3.noSuchElement();
                return null;
            case 1:
                // Type 1 relies on the array bounds check. On overflow it steps position back so
                // it stays at the length, then reports the error.
                try {
                    Object[] objArr = (Object[]) this.source;
                    int i = this.position;
                    this.position = i + 1;
                    return objArr[i];
                } catch (ArrayIndexOutOfBoundsException e) {
                    this.position--;
                    ErrorReporter.noSuchElement(e.getMessage());
                    return null;
                }
            case 2:
                ElementDescriptor index = (ElementDescriptor) this.source;
                // Index is the element count minus the remaining count, read before position is
                // decremented. With 3 elements, positions 3, 2 and 1 give indexes 0, 1 and 2, and
                // hasNext then turns false.
                return index.getElement(index.getElementCount() - (this.position--));
            case 3:
                int i2 = this.position;
                byte[] bArr = (byte[]) this.source;
                if (i2 < bArr.length) {
                    this.position = i2 + 1;
                    // Bytes are wrapped as UnsignedByte, and position advances only when an
                    // element exists.
                    return new UnsignedByte(bArr[i2]);
                }
                ErrorReporter.noSuchElement(String.valueOf(i2));
                return null;
            case 4:
                int i3 = this.position;
                int[] iArr = (int[]) this.source;
                if (i3 < iArr.length) {
                    this.position = i3 + 1;
                    return new UnsignedInt(iArr[i3]);
                }
                ErrorReporter.noSuchElement(String.valueOf(i3));
                return null;
            case 5:
                int i4 = this.position;
                long[] jArr = (long[]) this.source;
                if (i4 < jArr.length) {
                    this.position = i4 + 1;
                    return new UnsignedLong(jArr[i4]);
                }
                ErrorReporter.noSuchElement(String.valueOf(i4));
                return null;
            default:
                int i5 = this.position;
                short[] sArr = (short[]) this.source;
                if (i5 < sArr.length) {
                    this.position = i5 + 1;
                    return new UnsignedShort(sArr[i5]);
                }
                ErrorReporter.noSuchElement(String.valueOf(i5));
                return null;
        }
    }

    @Override
    public void remove() {
        switch (this.type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    /**
     * General form: position starts at 0, so it suits every type except 2, which needs the
     * descriptor constructor to start at the element count.
     */
    public SequenceIterator(int i, Object obj) {
        this.type = i;
        this.source = obj;
    }

    public SequenceIterator(Object[] objArr) {
        this.type = 1;
        this.source = objArr;
    }

    public SequenceIterator(ElementDescriptor descriptor) {
        this.type = 2;
        this.source = descriptor;
        this.position = descriptor.getElementCount();
    }
}
