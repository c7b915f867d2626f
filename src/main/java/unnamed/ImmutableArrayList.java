/*
 * Immutable set that keeps elements in insertion order in an array plus an open-addressed hash
 * table for membership tests. The hash code is precomputed and passed in, and list views come from
 * the element array.
 */
package unnamed;

import java.util.Iterator;

public final class ImmutableArrayList extends ImmutableSetBase {
  public final transient Object[] elements;

  public final transient int hash;

  public final transient Object[] table;

  public final transient int mask;

  public final transient int size;
  public static final Object[] EMPTY_ARRAY;

  public static final ImmutableArrayList EMPTY;

  /**
   * Copies all elements starting at position count and returns the index just past them.
   */
  public final int copyIntoArray(int count, Object[] objects) {
    System.arraycopy(this.elements, 0, objects, count, this.size);
    return count + this.size;
  }

  public final Object[] internalArray() {
    return this.elements;
  }

  static {
    EMPTY_ARRAY = new Object[0];
    // The empty table makes contains return false without probing.
    EMPTY = new ImmutableArrayList(0, 0, 0, EMPTY_ARRAY, EMPTY_ARRAY);
  }

  /**
   * Parameter order differs from field order: length is stored as the hash and i as the mask.
   */
  public ImmutableArrayList(int length, int i, int size2, Object[] objects, Object[] hashTable) {
    this.elements = objects;
    this.hash = length;
    this.table = hashTable;
    this.mask = i;
    this.size = size2;
  }

  public final boolean contains(Object object) {
    if (object != null && this.table.length != 0) {
      // open-addressed lookup with linear probing
      for (int count = MiscUtils.hashOf(object); true; count++) {
        count&= this.mask;
        Object entry = this.table[count];
        if (entry == null) break;
        if (entry.equals(object)) {
          return true;
        }
      }
    }
    return false;
  }

  public final int internalArrayEnd() {
    return this.size;
  }

  public final int internalArrayStart() {
    return 0;
  }

  public final boolean isPartialView() {
    return false;
  }

  public final int size() {
    return this.size;
  }

  public final Iterator iterator() {
    return this.asList().listIterator(0);
  }

  public final int hashCode() {
    return this.hash;
  }

  public final wm4 createAsList() {
    return ie2.g(this.size, this.elements);
  }
}
