/*
 * Calls a reflected constructor with a caller's argument array, in one of two ways picked by kind.
 * With kind 0, the constructor's last parameter is hidden from the base invoker's parameter types,
 * and call appends null for it. Any other kind passes the arguments through unchanged. Kind 1 also
 * reports the enclosing class of a non-static inner class as the base invoker's owner, and keeps
 * every parameter type.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

public final class ConstructorCaller extends BaseMethodInvoker {

  /**
   * Selects both the parameter types handed to the superclass and the branch that call takes, so
   * it must not change after construction.
   */
  public final int kind;

  /**
   * Example for kind 0: a constructor (String, int, X) is exposed as (String, int), and call(["a",
   * 1]) runs newInstance("a", 1, null).
   */
  @Override
  public final Object call(Object[] args) throws IllegalAccessException, InstantiationException, InvocationTargetException {
    int sign = this.kind;
    Member callable = this.member;
    return switch (sign) {
      case 0: {
        this.checkArguments(args);
        Constructor instanceCtor = (Constructor) callable;
        ArgsBuilder argsBuilder = new ArgsBuilder(2);
        argsBuilder.addSpread(args);
        argsBuilder.add(null);
        ArrayList inArgs = argsBuilder.list;
        Object[] ctorArgs = inArgs.toArray(new Object[inArgs.size()]);
        yield instanceCtor.newInstance(ctorArgs);
      }
      default: {
        this.checkArguments(args);
        Constructor ctor = (Constructor) callable;
        Object copy = Arrays.copyOf(args, args.length);
        yield ctor.newInstance((Object[]) copy);
      }
    };
  }

  // kind 1 keeps all parameter types; otherwise the last one is dropped
  private static Type[] parameterTypesOf(Constructor callable, int sign) {
    // The types are generic, so a parameterized parameter shows up as a ParameterizedType rather
    // than as its raw class.
    Type[] types = callable.getGenericParameterTypes();
    if (sign == 1) {
      return types;
    }
    // A length of 0 or 1 yields an empty array. This keeps copyOfRange from being given an end of
    // -1 when the list is empty.
    return types.length <= 1 ? new Type[0] :
        (Type[]) ArrayHelpers.copyOfRange(types, 0, types.length - 1);
  }

  /**
   * Returns null for top-level and static nested classes, because only a non-static inner class
   * has an enclosing instance.
   */
  private static Class enclosingOwner(Constructor callable) {
    Class DeclaringClass = callable.getDeclaringClass();
    Class EnclosingClass = DeclaringClass.getDeclaringClass();
    return EnclosingClass != null &&
        !Modifier.isStatic(DeclaringClass.getModifiers()) ?
           EnclosingClass : null;
  }

  private static Class ownerClass(Constructor callable) {
    return callable.getDeclaringClass();
  }

  public ConstructorCaller(Constructor callable, int kind) {
    super(callable, ownerClass(callable),
        kind == 1 ? enclosingOwner(callable) : null,
        parameterTypesOf(callable, kind));
    this.kind = kind;
  }
}
