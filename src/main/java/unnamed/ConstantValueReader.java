/*
 * Turns any ValueSource into a constant by switching on its numeric value type. For each type it
 * returns the source itself when it already is the matching constant class, and otherwise builds a
 * new constant from the source's getters, converting nested protos, method handle references,
 * field references and method references on the way. Null and boolean types map to shared
 * singletons, and an unrecognised type is logged and yields null.
 */
package unnamed;

import java.util.List;
import java.util.Set;

public abstract class ConstantValueReader {
   public static final Dialogs EMPTY_VALUE = new Dialogs(2);

   public static ResultMarker readValue(ValueSource source) {
      int type = source.getValueType();
      // Handled codes are 0, 2, 3, 4, 6, 16, 17 and 21 to 31; any other code, such as 1, 5, 7 to
      // 15 or 18 to 20, reaches the default branch.
      switch (type) {
         case 0: {
            // Each primitive case casts to its constant class before testing it, so a source of
            // another class carrying this type code throws ClassCastException.
            ByteConstant constant = (ByteConstant)source;
            if (constant instanceof ByteConstant) {
               return constant;
            }
            byte value = constant.value;
            return new ByteConstant(value);
         }
         case 2: {
            ShortConstant constant = (ShortConstant)source;
            if (constant instanceof ShortConstant) {
               return constant;
            }
            short value = constant.value;
            return new ShortConstant(value);
         }
         case 3: {
            CharConstant constant = (CharConstant)source;
            if (constant instanceof CharConstant) {
               return constant;
            }
            char value = constant.value;
            return new CharConstant(value);
         }
         case 4: {
            IntConstant constant = (IntConstant)source;
            if (constant instanceof IntConstant) {
               return constant;
            }
            int value = constant.value;
            return new IntConstant(value);
         }
         case 6: {
            LongConstant constant = (LongConstant)source;
            if (constant instanceof LongConstant) {
               return constant;
            }
            long value = constant.value;
            return new LongConstant(value);
         }
         case 16: {
            FloatConstant constant = (FloatConstant)source;
            if (constant instanceof FloatConstant) {
               return constant;
            }
            float value = constant.value;
            return new FloatConstant(value);
         }
         case 17: {
            DoubleConstant constant = (DoubleConstant)source;
            if (constant instanceof DoubleConstant) {
               return constant;
            }
            double value = constant.value;
            return new DoubleConstant(value);
         }
         case 21: {
            MethodTypeValue methodType = (MethodTypeValue)source;
            if (methodType instanceof MethodTypeConstant) {
               return (MethodTypeConstant)methodType;
            }
            // The proto is reused when it is already a ProtoConstant, otherwise copied from its
            // parameter types and return type, and in both cases wrapped in a new
            // MethodTypeConstant.
            MethodProto proto = methodType.getProto();
            ProtoConstant protoConstant;
            if (proto instanceof ProtoConstant) {
               protoConstant = (ProtoConstant)proto;
            } else {
               List parameterTypes = proto.getParameterTypes();
               String returnType = proto.getReturnType();
               protoConstant = new ProtoConstant(parameterTypes, returnType);
            }
            return new MethodTypeConstant(protoConstant);
         }
         case 22: {
            MethodHandleValue handleValue = (MethodHandleValue)source;
            if (handleValue instanceof MethodHandleConstant) {
               return (MethodHandleConstant)handleValue;
            }
            MethodHandleRef handleRef = handleValue.getHandle();
            MethodHandleRefConstant refConstant = null;
            // The labelled block lets the invalid-type branch skip building a reference: after the
            // error report refConstant stays null and is still wrapped in a MethodHandleConstant
            // on exit.
            resolve: {
               if (handleRef instanceof MethodHandleRefConstant) {
                  refConstant = (MethodHandleRefConstant)handleRef;
               } else {
                  int handleType = handleRef.getHandleType();
                  MemberConstant member;
                  // Handle types 0 to 3 take the field path and 4 to 8 the method path, so type 5
                  // converts its member through MethodRefConstant.of before pairing it with the
                  // handle type.
                  switch (handleType) {
                     case 0:
                     case 1:
                     case 2:
                     case 3:
                        member = FieldRefConstant.of((FieldRef)handleRef.getMember());
                        break;
                     case 4:
                     case 5:
                     case 6:
                     case 7:
                     case 8:
                        member = MethodRefConstant.of((MethodRef)handleRef.getMember());
                        break;
                     default:
                        ErrorReporter.report(null, "Invalid method handle type: %d", new Object[]{handleType});
                        break resolve;
                  }
                  refConstant = new MethodHandleRefConstant(handleType, member);
               }
            }
            return new MethodHandleConstant(refConstant);
         }
         case 23: {
            StringValue stringValue = (StringValue)source;
            if (stringValue instanceof StringConstant) {
               return (StringConstant)stringValue;
            }
            String value = stringValue.getValue();
            return new StringConstant(value);
         }
         case 24: {
            TypeValue typeValue = (TypeValue)source;
            if (typeValue instanceof TypeConstant) {
               return (TypeConstant)typeValue;
            }
            String value = typeValue.getValue();
            return new TypeConstant(value);
         }
         case 25: {
            FieldValue fieldValue = (FieldValue)source;
            if (fieldValue instanceof FieldConstant) {
               return (FieldConstant)fieldValue;
            }
            // Field and enum values both resolve their referenced field through
            // FieldRefConstant.of before wrapping it.
            FieldRefConstant field = FieldRefConstant.of(fieldValue.getValue());
            return new FieldConstant(field);
         }
         case 26: {
            MethodValue methodValue = (MethodValue)source;
            if (methodValue instanceof MethodConstant) {
               return (MethodConstant)methodValue;
            }
            MethodRefConstant method = MethodRefConstant.of(methodValue.getValue());
            return new MethodConstant(method);
         }
         case 27: {
            EnumValue enumValue = (EnumValue)source;
            if (enumValue instanceof EnumConstant) {
               return (EnumConstant)enumValue;
            }
            FieldRefConstant field = FieldRefConstant.of(enumValue.getValue());
            return new EnumConstant(field);
         }
         case 28: {
            ArrayValue arrayValue = (ArrayValue)source;
            if (arrayValue instanceof ArrayConstant) {
               return (ArrayConstant)arrayValue;
            }
            // The element list is handed to the new ArrayConstant as returned by the source.
            List values = arrayValue.getValues();
            return new ArrayConstant(values);
         }
         case 29: {
            AnnotationValue annotationValue = (AnnotationValue)source;
            if (annotationValue instanceof AnnotationConstant) {
               return (AnnotationConstant)annotationValue;
            }
            String annotationType = annotationValue.getType();
            Set elements = annotationValue.getElements();
            return new AnnotationConstant(annotationType, elements);
         }
         // Null and boolean values carry no per-instance data, so they map to shared constants; a
         // boolean source is cast and read to choose TRUE or FALSE.
         case 30:
            return NullConstant.INSTANCE;
         case 31:
            if (((BooleanValue)source).getValue()) {
               return BooleanConstant.TRUE;
            }
            return BooleanConstant.FALSE;
         default:
            // Unknown codes are logged through Logger2 and give null, so callers must handle a
            // null result.
            Logger2.e("Invalid value type.");
            return null;
      }
   }
}
