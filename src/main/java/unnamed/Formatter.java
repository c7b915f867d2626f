/*
 * Holds one process-wide TypeFormatter and builds classifiers from Java classes with it. The
 * static block tries to create a DefaultFactory reflectively and falls back to a plain
 * TypeFormatter. Both typeOf overloads resolve the class with b and pass it to k, with no type
 * arguments or exactly one, and false.
 */
package unnamed;

import java.util.Collections;

public abstract class Formatter {
   public static final TypeFormatter TYPE_SYSTEM;

   public static KotlinClassifier typeOf(Class type) {
      TypeFormatter formatter = TYPE_SYSTEM;
      return formatter.k(formatter.b(type), Collections.EMPTY_LIST, false);
   }

   public static KotlinClassifier typeOf(Class type, TypeArgument argument) {
      TypeFormatter formatter = TYPE_SYSTEM;
      return formatter.k(formatter.b(type), Collections.singletonList(argument), false);
   }

   static {
      TypeFormatter formatter = null;
      try {
         // lets the ClassNotFoundException handler compile
         if (false) {
            throw (ClassNotFoundException) null;
         }
         // A failed cast is swallowed like the reflective errors, leaving formatter null so the
         // fallback below applies.
         formatter = (TypeFormatter) DefaultFactory.class.newInstance();
      } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
      }

      TYPE_SYSTEM = formatter == null ? new TypeFormatter() : formatter;
   }
}
