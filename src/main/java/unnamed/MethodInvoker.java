/*
 * Callable2 that rejects a null argument array, runs checkArguments on it, then calls the wrapped
 * method through callMethod with a null receiver.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class MethodInvoker extends MethodWrapper implements Callable2 {
   @Override
   public final Object call(Object[] args) throws IllegalAccessException, InvocationTargetException {
      args.getClass();
      this.checkArguments(args);
      return this.callMethod(null, args);
   }

   public MethodInvoker(Method method, boolean flag, int count) {
      super(method, flag, count);
   }
}
