/*
 * A set of ValueKind constants, each with an int code that picks the branch taken in toString and
 * iterableOf. The class also holds static descriptor helpers and one lazily created
 * EditSessionService shared by all instances. parseDescriptor and toDescriptor convert between
 * descriptor strings and Descriptor objects, recursing for arrays. lock and unlock do nothing, and
 * getHelper builds its helper once under a class-wide lock.
 */
package unnamed;

import android.content.Context;

import java.util.Collection;
import java.util.Objects;

public final class ValueKind implements SupertypeSource, HelperSource, PlaceholderValue, DescriptorSupport, Lockable {
    public static TypeContext typeContext;
    public static volatile EditSessionService cachedHelper;
    public static final ValueKind KIND_0 = new ValueKind(0);
    public static final ValueKind KIND_1 = new ValueKind(1);
    public static final ValueKind KIND_2 = new ValueKind(2);
    public static final ValueKind KIND_3 = new ValueKind(3);
    public static final ValueKind KIND_4 = new ValueKind(4);
    public static final ValueKind KIND_5 = new ValueKind(5);
    public static final ValueKind KIND_6 = new ValueKind(6);
    public static final ValueKind KIND_7 = new ValueKind(7);
    /**
     * Assigned in the static block, which runs after every KIND field is built, because static
     * initialisers run in text order.
     */
    public static final FloatRect NAN_RANGE;
    public static final ValueKind KIND_9 = new ValueKind(9);
    public static final ValueKind KIND_10 = new ValueKind(10);
    public static final ValueKind KIND_11 = new ValueKind(11);
    public static final ValueKind KIND_12 = new ValueKind(12);
    /**
     * KIND_12 through KIND_12_J are ten distinct objects with code 12; equals is not overridden,
     * so they compare unequal even though they share a code.
     */
    public static final ValueKind KIND_12_B = new ValueKind(12);
    public static final ValueKind KIND_12_C = new ValueKind(12);
    public static final ValueKind KIND_12_D = new ValueKind(12);
    public static final ValueKind KIND_12_E = new ValueKind(12);
    public static final ValueKind KIND_12_F = new ValueKind(12);
    public static final ValueKind KIND_12_G = new ValueKind(12);
    public static final ValueKind KIND_12_H = new ValueKind(12);
    public static final ValueKind KIND_12_I = new ValueKind(12);
    public static final ValueKind KIND_12_J = new ValueKind(12);
    public static final ValueKind KIND_13 = new ValueKind(13);
    public static final ValueKind KIND_14 = new ValueKind(14);
    public static final ValueKind KIND_15 = new ValueKind(15);
    public static final ValueKind KIND_16 = new ValueKind(16);
    public static final ValueKind KIND_17 = new ValueKind(17);
    public static final ValueKind KIND_18 = new ValueKind(18);
    public static final ValueKind KIND_20 = new ValueKind(20);
    public static final ValueKind KIND_21 = new ValueKind(21);
    public static final ValueKind KIND_22 = new ValueKind(22);
    public static final ValueKind KIND_23 = new ValueKind(23);
    public static final ValueKind KIND_24 = new ValueKind(24);
    public static final ValueKind KIND_26 = new ValueKind(26);
    public static final ValueKind KIND_27 = new ValueKind(27);
    public static final ValueKind KIND_28 = new ValueKind(28);
    public static final ValueKind KIND_29 = new ValueKind(29);

    /**
     * Selects the branch taken in toString and iterableOf.
     */
    public final int code;

    static {
        final FloatRect floatRect = new FloatRect(Float.NaN, Float.NaN, Float.NaN, Float.NaN);
        NAN_RANGE = floatRect;
    }

    public ValueKind(int code) {
        this.code = code;
    }

    @Override
    public void lock() {}

    @Override
    public void unlock() {}

    @Override
    public String toString() {
        // Code 1 prints as {}; every other code uses Object.toString.
        switch (code) {
            case 1:
                return "{}";
            default:
                return super.toString();
        }
    }

    @Override
    public Iterable iterableOf(Object input) {
        switch (code) {
            // Code 23 expects a TypeHolder and returns its constructor's supertypes.
            case 23:
                {
                    TypeHolder holder = (TypeHolder) input;
                    PropertyRef[] properties = DelegateOwner.$$delegatedProperties;
                    return (Iterable) holder.getConstructor().getSupertypes();
                }
            default:
                {
                    // Every other code expects a MethodContext; its items become a collection that
                    // is filtered with Predicates.NOT_NULL before wrapping.
                    Result3 nodeWrapper = (MethodContext) input;
                    int currentCount = Limits.MAX;
                    Collection mappedList = nodeWrapper.getItems().toCollection();
                    FilteredIterable filteredList = CollectionUtils2.filterBy(new IterableWrapper(1, (Iterable) mappedList), Predicates.NOT_NULL);
                    return new IterableAdapter(2, filteredList);
                }
        }
    }

    public static MethodContext unwrapReadOnly(MethodContext context) {
        TypeName typeName = Types.typeOf(context);
        String name = KnownTypes.NAME;
        // Only types with a read-only key resolve; otherwise the failure is reported, and null is
        // returned if reportInvalid returns.
        TypeKey readOnly = KnownTypes.findReadOnly(typeName);
        if (readOnly != null) {
            return Contexts.of(context).get(readOnly);
        }

        Failures.reportInvalid("Given class ", context, " is not a read-only collection");
        return null;
    }

    /**
     * Primitive types are matched on the first character only. An empty string throws
     * StringIndexOutOfBoundsException from charAt.
     */
    public static Descriptor parseDescriptor(String descriptor) {
    PrimitiveType[] types = PrimitiveType.values();

    PrimitiveType primitive = null;

    for (int i = 0; i < types.length; i++) {
      if (types[i].descriptor.charAt(0) == descriptor.charAt(0)) {
        primitive = types[i];
        break;
      }
    }

    if (primitive != null) {
      return new PrimitiveDescriptor(primitive);
    } else {
        switch (descriptor.charAt(0)) {
        case 'V':
          // V gives a PrimitiveDescriptor with a null primitive, which toDescriptor turns back
          // into "V".
          return new PrimitiveDescriptor(null);
        case 'L':
          // 'L' falls through to default after the ';' suffix check, so it and any unrecognised
          // first character become an ObjectDescriptor.
          TextSearch.checkSuffix(descriptor, ';');
        default:
          return new ObjectDescriptor(PathUtils.slice(descriptor, 1, 1));
        case '[':
          // Each leading '[' adds one ArrayDescriptor level: "[[" followed by the rest yields
          // ArrayDescriptor(ArrayDescriptor(parse of the rest)).
          return new ArrayDescriptor(parseDescriptor(descriptor.substring(1)));
      }
    }
  }

    public static String toDescriptor(Descriptor descriptor) {
    if (descriptor instanceof PrimitiveDescriptor) {
      PrimitiveType primitive = ((PrimitiveDescriptor) descriptor).primitive;
      if (primitive != null) {
        return primitive.descriptor;
      } else return "V";
    } else if (descriptor instanceof ObjectDescriptor) {
      // Rebuilds the object form from "L", the class name and ';'.
      return HashUtil.concat(
          new StringBuilder("L"), ((ObjectDescriptor) descriptor).className, ';');
    } else if (descriptor instanceof ArrayDescriptor) {
      // Arrays recurse, adding one "[" for each nesting level.
      return "[".concat(toDescriptor(((ArrayDescriptor) descriptor).element));
    } else {
      // Any other Descriptor subtype goes to Failures.unreachable, and null follows if that call
      // returns.
      Failures.unreachable();
      return null;
    }
  }

     public EditSessionService getHelper(Context context) {
        // Double-checked locking: once the helper exists, callers skip the lock, and the volatile
        // field makes a fully built helper visible to other threads.
        EditSessionService helper = cachedHelper;
        if (helper != null) {
            return helper;
        }
        synchronized (ValueKind.class) {
            // Read again under the lock, so two threads that both pass the first check create only
            // one helper.
            EditSessionService helper2 = cachedHelper;
            if (helper2 == null) {
                // Uses the application context rather than the caller's; requireNonNull throws if
                // it is null.
                helper2 = new EditSessionService(Objects.requireNonNull(context.getApplicationContext()));
                cachedHelper = helper2;
            }
            return helper2;
        }
    }
}
