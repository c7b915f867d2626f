/*
 * Iterates package handles for indices 0 through maxIndex inclusive, each id formed by ORing the
 * index into packageIdBits; with maxIndex 2 and bits 0x7F00 it yields 0x7F00, 0x7F01 and 0x7F02.
 */
package unnamed;

import com.reandroid.arsc.chunk.PackageBlock;

import java.util.Iterator;

public final class PackageIdIterator
        implements Iterator {

    public final int maxIndex;
    public final int packageIdBits;
    public final PackageBlock packageBlock;

    public int index;


    public PackageIdIterator(int maxIndex, int packageIdBits, PackageBlock packageBlock) {
        this.maxIndex = maxIndex;
        this.packageIdBits = packageIdBits;
        this.packageBlock = packageBlock;
    }


    @Override
    public boolean hasNext() {
        return index <= maxIndex;
    }

    @Override
    public Object next() {
        if (index <= maxIndex) {
            int packageId = (index) | packageIdBits;
            index++;
            return new PackageHandle(packageBlock, packageId);
        } else {
            // Past the end, the logger is told of the missing element, and null is returned if
            // that call comes back.
            Logger3.noSuchElement();
            return null;
        }
    }
}
