/*
 * Type bounded by a lower and an upper AnnotatedType. Operations that change the bounds, such as
 * nullability or attributes, apply to both and recombine them with Ripples.of. Substitution and
 * argument replacement rebuild the same pair. Rendering shows the two bounds.
 */
package unnamed;

import java.util.Objects;

public final class RangeType extends BoundedType implements DegenerateAware {

    public RangeType(AnnotatedType lower, AnnotatedType upper) {
        super(lower, upper);
    }

    @Override
    public boolean isDegenerate()
    {
        // True only when the lower bound's constructor describes a parameter and both bounds have
        // equal constructors.
        ValueType lower = this.lower;
        return (lower.getConstructor().getDescriptor() instanceof ParameterDescriptor) && Objects2.equal(lower.getConstructor(), upper.getConstructor());
    }

    @Override
    public ValueType substitute(TypeRefiner refiner)
    {
        // The refiner is not consulted. A new RangeType over the same bounds is returned, and a
        // null bound throws NullPointerException.
        return new RangeType(Objects.requireNonNull(lower),
                Objects.requireNonNull(upper));
    }

    @Override
    public ResolvedType withNullability(boolean nullable)
    {
        return Ripples.of(lower.makeNullable(nullable), upper.makeNullable(nullable));
    }

    @Override
    public ResolvedType replaceArgs(TypeRefiner refiner)
    {
        return new RangeType(Objects.requireNonNull(lower),
                Objects.requireNonNull(upper));
    }

    @Override
    public ResolvedType transform(ApkTable attributes)
    {
        return Ripples.of(lower.replaceAttributes(attributes), upper.replaceAttributes(attributes));
    }

    @Override
    public AnnotatedType lowerBound()
    {
        return lower;
    }

    @Override
    public String render(TypeRenderer renderer, TypeRenderer context)
    {
        // Debug mode shows the raw bounds, for example (A..B). Otherwise formatting is left to
        // renderer.renderRange, together with this type's member scope.
        if(context.options.debugMode())
        {
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            sb.append(renderer.renderType(this.lower));
            sb.append("..");
            sb.append(renderer.renderType(this.upper));
            sb.append(")");
            return sb.toString();
        }
        else
        {
            String l = renderer.renderType(lower);
            String s = renderer.renderType(upper);
            return renderer.renderRange(l, s, TypeParameterUtils.getMemberScope(this));
        }
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append(lower);
        sb.append("..");
        sb.append(upper);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public ResolvedType simplify(ValueType type)
    {
        // A bounded type is kept as it is. A plain type T becomes the pair T and nullable T.
        // Anything else calls Log3.fail and yields null. The chosen result then inherits from the
        // unwrapped type through TypeWrappers.inherit.
        ResolvedType unwrappedType = type.unwrap();
        ResolvedType ktType;
        if (unwrappedType instanceof BoundedType) ktType = unwrappedType;
        else if (unwrappedType instanceof AnnotatedType) {
            AnnotatedType kt = (AnnotatedType) unwrappedType;
            ktType = Ripples.of(kt, kt.makeNullable(true));
        }
        else {
            Log3.fail();
            return null;
        }

        return TypeWrappers.inherit(ktType, unwrappedType);
    }
}
