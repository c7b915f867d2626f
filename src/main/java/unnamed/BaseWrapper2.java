/*
 * Thin subclass of AbstractRecordBase forwarding both constructors to its superclass.
 */
package unnamed;

public class BaseWrapper2 extends AbstractRecordBase {
   public BaseWrapper2() {
   }

   public BaseWrapper2(qc6 insets) {
      super(insets);
   }
}
