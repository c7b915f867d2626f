/*
 * Walks the owner's elements array from index 0, checking the array's current length on every
 * call.
 */
package unnamed;

import java.util.Enumeration;

// Enumeration over the wrapped holder's element array.
public final class ArrayEnumeration implements Enumeration {
    public final ArrayHolder owner;
    public int position;

    public ArrayEnumeration(ArrayHolder owner) {
        this.owner = owner;
        this.position = 0;
    }

    @Override
    public boolean hasMoreElements() {
        return position < owner.elements.length;
    }

    @Override
    public Object nextElement() {
        int i = position;
        // Once past the end, it calls Logger3.onExhausted and, if that returns, yields null
        // instead of advancing.
        if (i < owner.elements.length) {
            position = i + 1;
            return owner.elements[i];
        }
        Logger3.onExhausted();
        return null;
    }
}
