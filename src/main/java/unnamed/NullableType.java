/*
 * Represents a nullable layer around another AnnotatedType. It always reports nullable and
 * non-primitive, and each rebuilding operation returns a new NullableType around the delegate's
 * result. approximate unwraps a separate ValueType and adds the nullable layer only where
 * TypeChecks.isWrappable holds, either on the whole type or on each bound of a BoundedType.
 */
package unnamed;

public final class NullableType extends WrapperType implements TypeMarker {
    public final AnnotatedType delegate;

    public NullableType(AnnotatedType delegate) {
        this.delegate = delegate;
    }

    @Override
    public final AnnotatedType getInner() {
        return this.delegate;
    }

    @Override
    public final WrapperType replaceInner(AnnotatedType replacement) {
        return new NullableType(replacement);
    }

    @Override
    public final boolean isNullable() {
        return true;
    }

    @Override
    public final boolean isPrimitive() {
        return false;
    }

    @Override
    public final AnnotatedType makeNullable(boolean newNullable) {
        // Asking for nullable defers to the delegate's own nullable form; asking for non-nullable
        // returns this unchanged.
        return newNullable ? this.delegate.makeNullable(true) : this;
    }

    /**
     * Gives the same result as replaceAttributes: the delegate gets the attributes and the
     * nullable layer is kept.
     */
    @Override
    public final BaseType substituteType(ApkTable attr) {
        return new NullableType(this.delegate.replaceAttributes(attr));
    }

    @Override
    public final AnnotatedType replaceAttributes(ApkTable attr) {
        return new NullableType(this.delegate.replaceAttributes(attr));
    }

    @Override
    public final BaseType approximate(ValueType valueType) {
        BaseType m0 = valueType.unwrap();
        // A type that is neither wrappable nor approximable is returned as unwrapped.
        if (!TypeChecks.isWrappable(m0) && !TypeChecks.isApproximable(m0)) {
            return m0;
        }
        if (m0 instanceof AnnotatedType) {
            AnnotatedType annotatedType = (AnnotatedType) m0;
            AnnotatedType makeNullable = annotatedType.makeNullable(false);
            return TypeChecks.isWrappable(annotatedType) ? new NullableType(makeNullable) : makeNullable;
        }
        if (m0 instanceof BoundedType) {
            BoundedType bounded = (BoundedType) m0;
            AnnotatedType v = bounded.lowerBound;
            AnnotatedType replaceFirst = v.makeNullable(false);
            if (TypeChecks.isWrappable(v)) {
                replaceFirst = new NullableType(replaceFirst);
            }
            AnnotatedType w = bounded.upperBound;
            AnnotatedType replaceLast = w.makeNullable(false);
            if (TypeChecks.isWrappable(w)) {
                replaceLast = new NullableType(replaceLast);
            }
            // Each bound is stripped and rewrapped on its own, then the bounds are recombined and
            // wrapped again with what TypeWrapping.extract takes from the unwrapped type.
            return TypeWrapping.wrap(Ripples.combine(replaceFirst, replaceLast), TypeWrapping.extract(m0));
        }
        // Any other kind of unwrapped type is treated as impossible here.
        Failures.unreachable();
        return null;
    }
}
