/*
 * Evaluates one of several built-in functions on a value, picked by the opCode set at
 * construction: flooring numbers, listing present keys, taking a maximum or minimum, counting, or
 * naming the value's kind. The constants cover codes 0 to 5, and any code above 4 takes the
 * type-name branch. For plain objects, key listing and size count only properties whose read value
 * is non-null, using the descriptor the EvalContext finds for the class. A property read that
 * throws is logged and yields null.
 */
package unnamed;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class CollectionOperator implements Operator {
   public static final CollectionOperator FLOOR = new CollectionOperator(0);
   public static final CollectionOperator KEY_SET = new CollectionOperator(1);
   public static final CollectionOperator MAX = new CollectionOperator(2);
   public static final CollectionOperator MIN = new CollectionOperator(3);
   public static final CollectionOperator SIZE = new CollectionOperator(4);
   public static final CollectionOperator TYPE_NAME = new CollectionOperator(5);
   public final int opCode;

   public CollectionOperator(int opCode) {
      this.opCode = opCode;
   }

   @Override
   public final Object apply(EvalContext context, Object root, Object value) {
      int opCode = this.opCode;
      Object result = null;
      switch (opCode) {
      case 0: {
         Object floored;
         // A ListNode is cloned so the caller's list stays unchanged, and only items whose floored
         // form differs are written back into the copy.
         if (value instanceof ListNode) {
            ListNode copy = (ListNode) ((ListNode) value).clone();
            floored = copy;
            List items = copy.items;

            for (int index = 0; index < items.size(); ++index) {
               Object item = items.get(index);
               Object flooredItem = floorNumber(item);
               if (flooredItem != item) {
                  copy.set(index, flooredItem);
               }
            }
         } else {
            floored = floorNumber(value);
         }

         return floored;
      }
      case 1:
         if (value != null) {
            if (value instanceof Map) {
               result = ((Map) value).keySet();
            } else if (!(value instanceof Collection) && !(value instanceof Object[]) && !value.getClass().isArray()) {
               TypeDescriptor descriptor = context.findDescriptor(value.getClass());
               if (descriptor != null) {
                  try {
                     HashSet keys = new HashSet();
                     PropertyAccessor[] properties = descriptor.properties;
                     int count = properties.length;

                     for (int index = 0; index < count; ++index) {
                        PropertyAccessor property = properties[index];
                        if (property.read(value) != null) {
                           keys.add(property.field.name);
                        }
                     }

                     result = keys;
                  } catch (Exception e) {
                     Logger2.logError("evalKeySet error : ", context.source, e);
                  }
               }
            }
         }

         return result;
      case 2:
         if (value instanceof Collection) {
            for (Object item : (Collection) value) {
               // Null items are skipped, and an item replaces the result only when it compares
               // strictly greater, so the first of equal maxima is kept. For [3, null, 7, 7] the
               // result is the first 7, and an empty or all-null collection gives null.
               if (item == null || result != null && EvalContext.compare(result, item) >= 0) {
                  continue;
               }

               result = item;
            }
         } else {
            Logger2.logUnexpected();
         }

         return result;
      case 3:
         if (value instanceof Collection) {
            for (Object item : (Collection) value) {
               // Mirrors the maximum branch: an item wins only when it is strictly smaller, so the
               // first of equal minima is returned.
               if (item == null || result != null && EvalContext.compare(result, item) <= 0) {
                  continue;
               }

               result = item;
            }
         } else {
            Logger2.logUnexpected();
         }

         return result;
      case 4:
         return evalSize(context, value);
      default:
         // A Map, an array or any other non-collection object reports "object", while String, UUID
         // and Enum values all report "string".
         if (value == null) {
            return "null";
         } else if (value instanceof Collection) {
            return "array";
         } else if (value instanceof Number) {
            return "number";
         } else if (value instanceof Boolean) {
            return "boolean";
         } else if (!(value instanceof String) && !(value instanceof UUID) && !(value instanceof Enum)) {
            return "object";
         } else {
            return "string";
         }
      }
   }

   /**
    * Returns -1 for null and for an object whose class has no descriptor, and returns null only
    * when a property read throws. A map counts its non-null values, so {a=1, b=null} gives 1.
    */
   public static Integer evalSize(EvalContext context, Object value) {
      int size = -1;
      if (value != null) {
         if (value instanceof Collection) {
            size = ((Collection) value).size();
         } else if (value instanceof Object[]) {
            size = ((Object[]) value).length;
         } else if (value.getClass().isArray()) {
            size = Array.getLength(value);
         } else if (value instanceof Map) {
            size = 0;

            for (Object entry : ((Map) value).values()) {
               if (entry != null) {
                  ++size;
               }
            }
         } else {
            TypeDescriptor descriptor = context.findDescriptor(value.getClass());
            if (descriptor != null) {
               int count = 0;

               try {
                  PropertyAccessor[] properties = descriptor.properties;

                  for (PropertyAccessor property : properties) {
                     if (property.read(value) != null) {
                        ++count;
                     }
                  }
               } catch (Exception e) {
                  Logger2.logError("evalSize error : ", context.source, e);
                  return null;
               }

               size = count;
            }
         }
      }

      return size;
   }

   /**
    * Float input comes back as a Double because Math.floor widens it, so 2.7f gives 2.0.
    * BigDecimal keeps its type, rounded to scale 0 toward negative infinity, so -1.5 becomes -2.
    * Integral types and BigInteger pass through unchanged; anything else is logged and yields
    * null.
    */
   public static Object floorNumber(Object value) {
      if (value == null) {
         return null;
      } else if (value instanceof Float) {
         return Math.floor(((Float) value).floatValue());
      } else if (value instanceof Double) {
         return Math.floor((Double) value);
      } else if (value instanceof BigDecimal) {
         return ((BigDecimal) value).setScale(0, RoundingMode.FLOOR);
      } else if (!(value instanceof Byte) && !(value instanceof Short) && !(value instanceof Integer) && !(value instanceof Long)) {
         if (value instanceof BigInteger) {
            return value;
         }

         Logger2.logUnexpected();
         return null;
      } else {
         return value;
      }
   }
}
