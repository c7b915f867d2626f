/*
 * The kind field picks which element and array types newArray and create produce, with every
 * unlisted kind falling back to OrderedEntry2. The same object also serves as a neighbor source
 * over overridden descriptors and as a declaration reporter. The static interpolate and
 * wrapIfApplicable helpers use no instance state. kind is fixed at construction and is the only
 * state.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public final class KindDispatcher implements ArrayElementFactory, NeighborSource, KeyedStreamSource, DeclarationReporter {
  public final int kind;

  public KindDispatcher(int i) {
    this.kind = i;
  }

  /**
   * Piecewise-linear lookup on |f| with the sign put back afterwards; xs must be sorted ascending
   * for binarySearch. Example: xs {0,1,2}, ys {0,10,30}, f -1.5 gives insertion point 2, fraction
   * 0.5 between (1,10) and (2,30), so (0.5*20+10)*-1 = -20.
   */
  public static final float interpolate(float f, float[] xs, float[] ys) {
    float abs = Math.abs(f);
    float signum = Math.signum(f);
    int binarySearch = Arrays.binarySearch(xs, abs);
    if (binarySearch >= 0) {
      return ys[binarySearch] * signum;
    }
    // Decodes binarySearch's negative result into the insertion point i; i2 is the last entry
    // below |f|.
    int i = -(binarySearch + 1);
    int i2 = i - 1;
    // Past the last x the curve is extended as a straight line through the origin and that last
    // point, using f so the sign stays; xs {0,1,2}, ys {0,10,30}, f 5 gives 30/2*5 = 75.
    if (i2 >= xs.length - 1) {
      float f2 = xs[xs.length - 1];
      float f3 = ys[xs.length - 1];
      if (f2 == 0.0f) {
        return 0.0f;
      }

      return (f3 / f2) * f;
    }
    // Below the first x, i2 is -1 and the segment starts at (0, 0) instead.
    float f5 = i2 == -1 ? 0.0f : xs[i2];
    float f6 = i2 == -1 ? 0.0f : ys[i2];
    float f7 = xs[i];
    float f8 = ys[i];
    float fraction = 0.0f;
    if (f5 != f7) {
      fraction = (abs - f5) / (f7 - f5);
    }

    return ((Math.max(0.0f, Math.min(1.0f, fraction)) * (f8 - f6)) + f6) * signum;
  }

  /**
   * Returns an existing NotNullWrappedType as is; otherwise wraps the lower bound made
   * non-nullable when the type is a type parameter or StubType that passes the checks below, and
   * returns null in every other case.
   */
  public static final NotNullWrappedType wrapIfApplicable(ResolvedType type, boolean z) {
    if (type instanceof NotNullWrappedType) {
      return (NotNullWrappedType) type;
    }
    type.getTypeConstructor();
    boolean applicable;

    // Only type-parameter declarations and StubType can qualify; anything else is left unwrapped.
    if (!(type.getTypeConstructor().getDeclaration() instanceof TypeParameterDeclaration)
        && !(type instanceof StubType)) {
      applicable = false;
    } else {
      ClassifierDeclaration declaration = type.getTypeConstructor().getDeclaration();
      TypeParameterImpl typeParameter =
          declaration instanceof TypeParameterImpl ? (TypeParameterImpl) declaration : null;
      applicable = true;
      // An unresolved TypeParameterImpl qualifies outright; otherwise, with z set and a
      // type-parameter declaration, nullability decides, and if not, the type qualifies when its
      // lower bound fails the ORDERED match.
      if (typeParameter == null || typeParameter.resolved) {
        applicable = z && type.getTypeConstructor().getDeclaration() instanceof TypeParameterDeclaration
            ? TypeChecks.isNullable(type)
            : !Comparators.matches(Policies.DEFAULT.newContext(), TypeBounds.lower(type), OrderKind.ORDERED);
      }
    }

    if (applicable) {
      if (type instanceof FlexibleTypeNode) {
        FlexibleTypeNode flexible = (FlexibleTypeNode) type;
        Objects2.areEqual(flexible.lowerBound.getTypeConstructor(), flexible.upperBound.getTypeConstructor());
      }

      return new NotNullWrappedType(TypeBounds.lower(type).withNullability(false), z);
    }

    return null;
  }

  @Override
  public final Emitter2[] newArray(int i) {
    // Kinds 13, 16 and 28 have their own element types; create below uses the same kinds so the
    // arrays match the elements.
    switch (this.kind) {
      case 13:
        // A zero-length request for kind 13 returns the shared RegisterList.EMPTY_ARRAY instead of
        // allocating.
        if (i == 0) {
          return RegisterList.EMPTY_ARRAY;
        }
        return new RegisterEntry[i];

      case 16:
        return new VariableDeclaration[i];

      case 28:
        return new SizedBuffer[i];

      default:
        return new OrderedEntry2[i];
    }
  }

  @Override
  public final Emitter2 create() {
    switch (this.kind) {
      case 13:
        return NullNode.INSTANCE;

      case 16:
        return new VariableDeclaration(0, ItemKind.EMPTY);

      case 28:
        return new SizedBuffer(8);

      // Default elements are OrderedEntry2 instances with their value preset to Codec.DEFAULT.
      default: {
        IntValueSlot slot = new OrderedEntry2(false);
        slot.setValue(Codec.DEFAULT);
        return slot;
      }
    }
  }

  @Override
  public final Iterable getNeighbors(Object obj) {
    DescriptorNode descriptor = (DescriptorNode) obj;
    Collection overridden = descriptor == null ? null : descriptor.getOverriddenNodes();
    return overridden == null ? EmptyList.INSTANCE : overridden;
  }

  @Override
  public final ValueType getType() {
    // Every kind, listed or not, throws IllegalStateException.
    switch (this.kind) {
      case 7:
        throw new IllegalStateException("This method should not be called");

      case 8:
        throw new IllegalStateException("This method should not be called");

      default:
        throw new IllegalStateException("This method should not be called");
    }
  }

  @Override
  public final void addBlacklistedNames(MethodContext methodContext, ArrayList fqNamesToBlacklist) {}

  @Override
  public final void reportCannotInferVisibility(DescriptorNode descriptor) {
    if (descriptor == null) {
      String str = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
      String format = String.format(str, new Object[] {
          "descriptor",
          "kotlin/reflect/jvm/internal/impl/serialization/deserialization/ErrorReporter$1",
          "reportCannotInferVisibility"});
      throw new IllegalArgumentException(format);
    }
  }
}
