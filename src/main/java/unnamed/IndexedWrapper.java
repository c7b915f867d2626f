/*
 * Marks an IntHolder value as a WrapperType, adding no state or behaviour.
 */
package unnamed;

public final class IndexedWrapper extends IntHolder implements WrapperType {
   public IndexedWrapper(int value) {
      super(value);
   }
}
