/*
 * Turns each visited object into an iterator over its children, with mode choosing how the object
 * is cast and read. The mode is fixed at construction: the MappingIterable constructor always sets
 * 3, and the Iterator constructor takes it from the caller. An object of the wrong type for the
 * mode fails with ClassCastException.
 */
package unnamed;

import com.reandroid.arsc.chunk.PackageBlock;

import java.util.Iterator;

public final class ChildIteratorFunction extends IterableVisitor {
    
    public final int mode;
    
    public ChildIteratorFunction(MappingIterable items, KindFunction transform) {
        super(items);
        mode = 3;
    }

    @Override
    public final Iterator iterateOver(Object object) {
        switch (mode) {
            // Any mode that is not listed takes the same branch as mode 6.
            default:
            case 6:
                return ((ResourceEntry) object).getEntries(null);
            case 3:
                PackageNode entry = (PackageNode) object;
                return entry.entryIterator();
            // Wraps packageNode and KindFunction(6) in a MappingIterable and returns a nested
            // visitor over it; that constructor sets mode 3, so each item is read through
            // entryIterator.
            case 4: {
                PackageNode packageNode = (PackageNode) object;

                KindFunction keyFunction = new KindFunction(6);
                KindFunction valueFunction = new KindFunction(7);

                MappingIterable mapping = new MappingIterable(packageNode, keyFunction);
                ChildIteratorFunction iterator = new ChildIteratorFunction(mapping, valueFunction);

                return iterator;
            }
            case 5:
                Class<PackageBlock> mask = PackageBlock.class;
                return ((NameHolder) object).getChildrenOf(mask, null);
            case 0:
                AbstractPackage pkg = (AbstractPackage) object;
                return pkg.iterator();
            case 1: {
                Instruction2 node = (Instruction2) object;
                Iterator children;
                if (node instanceof IterableNode) {
                    children = ((IterableNode) node).childIterator();
                } else {
                    children = null;
                }

                // An ElementNode is yielded alone when there is no child iterator; otherwise it
                // goes into a ConcatIterator's pending slot beside the child iterator.
                if (node instanceof ElementNode) {
                    ElementNode next = (ElementNode) node;
                    if (children == null) {
                        children = Iterators.of(next);
                    } else if (next != null) {
                        ConcatIterator concat = new ConcatIterator(children, null);
                        concat.pending = next;
                        children = concat;
                    }
                }

                if (children != null) {
                    return children;
                }

                // Neither interface matched, so a shared empty iterator is returned.
                return EmptyIterator.INSTANCE;
            }
            case 2:
                XmlNode node = (XmlNode) object;
                return node.childIterator();
        }
    }

    public ChildIteratorFunction(Iterator iterator, int mode) {
        super(iterator);
        this.mode = mode;
    }

}
