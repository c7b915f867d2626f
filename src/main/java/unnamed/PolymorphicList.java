/*
 * Element list whose kind selects the element type for both newArray and newElement: 0 gives
 * IndexedElement, 1 gives ComparableValue and any other value gives ManifestEntry. Kind 0 also
 * keeps in step the SecondaryList held by the Pool component. Sorting re-sorts that list with
 * cc.c, and inserting adds a ResourceUsage(0) entry to it at the same index.
 */
package unnamed;

import java.util.Comparator;

public final class PolymorphicList extends ElementList {
    /**
     * Fixed at construction; every overridden method switches on it.
     */
    public final int kind;

    public PolymorphicList(ListHost listHost, IntSizeCounter intSizeCounter, IntSizeCounter intSizeCounter2, boolean z, int i) {
        super(listHost, intSizeCounter, intSizeCounter2, z);
        this.kind = i;
    }

    @Override
    public void resetElements() {
        // Kind 0 resets by sorting with cc.c instead of using the base reset.
        switch (this.kind) {
            case 0:
                PathComparator pathComparator = cc.c;
                sortWith(pathComparator);
                sortWith(pathComparator);
                return;
            default:
                super.resetElements();
                return;
        }
    }

    @Override
    public final Buffer2[] newArray(int i) {
        switch (this.kind) {
            case 0:
                return new IndexedElement[i];
            case 1:
                return new ComparableValue[i];
            default:
                return new ManifestEntry[i];
        }
    }

    @Override
    public final Buffer2 newElement() {
        switch (this.kind) {
            case 0:
                return new IndexedElement(this.host);
            case 1:
                return new ComparableValue(this.host);
            default:
                return new ManifestEntry(this.host);
        }
    }

    @Override
    public boolean sortWith(Comparator comparator) {
        switch (this.kind) {
            case 0:
                boolean sortWith = super.sortWith(comparator);
                Pool pool = (Pool) getComponent(Pool.class);
                ((SecondaryList) (pool != null ? pool.holder : null).list).sortWith(cc.c);
                return sortWith;
            default:
                return super.sortWith(comparator);
        }
    }

    @Override
    public void insertElement(int i, Buffer2 element) {
        switch (this.kind) {
            case 0:
                IndexedElement elements = (IndexedElement) element;
                Pool pool = (Pool) getComponent(Pool.class);
                BaseList resourceIdProvider = (SecondaryList) (pool != null ? pool.holder : null).list;
                // The secondary list gets an entry only when i is below its size minus one. For
                // example, with 4 items, i=2 inserts there and i=3 does not.
                if (i < resourceIdProvider.items.size() - 1) {
                    resourceIdProvider.insertElement(i, new ResourceUsage(0));
                }
                super.insertElement(i, elements);
                return;
            default:
                super.insertElement(i, element);
                return;
        }
    }
}
