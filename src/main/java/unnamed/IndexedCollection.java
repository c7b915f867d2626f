/*
 * Declares an iterable, indexed container whose subclasses supply iteration, size, reads by index
 * and writes of AnnotationsAttr values.
 */
package unnamed;

import java.util.Iterator;

public abstract class IndexedCollection implements Iterable, Indexable {
    @Override
    public abstract Iterator iterator();

    public abstract void setAt(int index, AnnotationsAttr value);

    public abstract int size();

    public abstract Object get(int index);
}
