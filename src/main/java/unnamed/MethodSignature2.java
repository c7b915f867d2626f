/*
 * Holds a method's declaring class, name, parameter types and return type as final fields, built
 * directly or from any MethodInfo.
 */
package unnamed;

import java.util.List;

public final class MethodSignature2 extends BaseSignature implements Signature {
   public final String declaringClass;
   public final String name;
   public final List parameterTypes;
   public final String returnType;

   public MethodSignature2(String declaringClass, String name, List parameterTypes, String returnType) {
      this.declaringClass = declaringClass;
      this.name = name;
      // The parameter list passes through ListCopier.INSTANCE.copy before it is stored.
      this.parameterTypes = ListCopier.INSTANCE.copy(parameterTypes);
      this.returnType = returnType;
   }

   /**
    * Returns the argument itself when it is already a MethodSignature2; otherwise builds one from
    * its four getters.
    */
   public static MethodSignature2 from(MethodInfo method) {
      if (method instanceof MethodSignature2) {
         return (MethodSignature2) method;
      }
      return new MethodSignature2(method.getDeclaringClass(), method.getName(), method.getParameterTypes(), method.getReturnType());
   }

   @Override
   public final String getDeclaringClass() {
      return this.declaringClass;
   }

   @Override
   public final String getName() {
      return this.name;
   }

   @Override
   public final List getParameterTypes() {
      return this.parameterTypes;
   }

   @Override
   public final String getReturnType() {
      return this.returnType;
   }
}
