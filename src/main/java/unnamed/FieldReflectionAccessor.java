/*
 * Passes a reflected Field and a suspend flag to AbstractFieldAccessor, adding no behaviour.
 */
package unnamed;

import java.lang.reflect.Field;

public final class FieldReflectionAccessor extends AbstractFieldAccessor implements Callable2 {
   public FieldReflectionAccessor(Field field, boolean isSuspend) {
      super(field, isSuspend);
   }
}
