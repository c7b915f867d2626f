/*
 * Static helpers over types, their constructors and type parameters. hasSelfReferentialBound and
 * collectTypeParameters walk a type's arguments recursively, pairing each argument with the
 * declaring classifier's parameter at the same index so that parameters in the caller's set and
 * star projections are skipped. hasMatchingUpperBound runs the first of these over a parameter's
 * bounds. The other methods build or adjust one type at a time: projections, argument lists,
 * attributes, a parameter's first class bound, and a form of a type whose arguments are its own
 * parameters.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public abstract class TypeParameterUtils {
    /**
     * Returns true when var0's constructor equals typeConstructor, or when the type of any
     * argument reaches it recursively. Parameters are looked up with getOrNull, so an argument
     * with no parameter at its index gets null and is not skipped on the set check; an argument
     * whose parameter is in set, or that is a star projection, is skipped.
     */
    public static final boolean hasSelfReferentialBound(ValueType var0, TypeConstructor typeConstructor, Set set) {
        if (!Objects2.isEqual(var0.getConstructor(), typeConstructor)) {
            ClassifierDescriptor declarationDescriptor = var0.getConstructor().getDeclarationDescriptor();
            ItemSource2 itemSource = declarationDescriptor instanceof ItemSource2 ? (ItemSource2) declarationDescriptor : null;
            List items = itemSource != null ? itemSource.getItems() : null;
            IndexedIterable withIndices = CollectionUtils.withIndices(var0.getArguments());
            // An empty argument Collection skips the loop and returns false.
            if (!((Object) withIndices instanceof Collection) || !((Collection) (Object) withIndices).isEmpty()) {
                Iterator iterator = withIndices.iterator();
                boolean found;
                do {
                    IndexingIterator indexingIterator = (IndexingIterator) iterator;
                    if (!indexingIterator.source.hasNext()) {
                        return false;
                    }
                    IndexedValue indexedValue = (IndexedValue) indexingIterator.next();
                    int index = indexedValue.index;
                    TypeProjection2 typeProjection = (TypeProjection2) indexedValue.value;
                    TypeParameter typeParameter = items != null ? (TypeParameter) CollectionUtils.getOrNull(index, items) : null;
                    if (typeParameter != null && set != null && set.contains(typeParameter) || typeProjection.isStarProjection()) {
                        found = false;
                    } else {
                        ValueType argumentType = typeProjection.getType();
                        argumentType.getClass();
                        found = hasSelfReferentialBound(argumentType, typeConstructor, set);
                    }
                } while (!found);
                return true;
            }
            return false;
        }
        return true;
    }

    public static TypeArgumentList wrapOrEmpty(ArgumentList state) {
        state.getClass();
        // An empty values list returns the shared EMPTY instance instead of a new wrapper.
        return state.values.size() != 0 ? new TypeArgumentList(Objects.requireNonNull(state.values)) : TypeArgumentList.EMPTY;
    }

    public static final TypeProjectionImpl createProjection(ValueType base, Variance variance, TypeParameter description) {
        base.getClass();
        Variance var = description != null ? description.getVariance() : null;
        Variance other = variance;
        // A variance equal to the parameter's declared one is redundant and becomes INVARIANT: a
        // parameter declared OUT with OUT gives INVARIANT, while IN stays IN. With no description
        // var is null, so only a null variance becomes INVARIANT.
        Variance var2 = var == other ? Variance.INVARIANT : other;
        return new TypeProjectionImpl(base, var2);
    }

    /**
     * Adds to linkedHashSet each type parameter reached from ts whose constructor differs from
     * ab's, in discovery order and without duplicates. When ts's constructor equals ab's, the
     * parameter's upper bounds are searched instead of the parameter being added.
     */
    public static final void collectTypeParameters(ValueType ts, AnnotatedType ab, LinkedHashSet linkedHashSet, Set set) {
        TypeConstructor typeConstructor = ts.getConstructor();
        ClassifierDescriptor declarationDescriptor = typeConstructor.getDeclarationDescriptor();
        if (declarationDescriptor instanceof TypeParameter) {
            TypeParameter typeParameter = (TypeParameter) declarationDescriptor;
            if (!Objects2.isEqual(ts.getConstructor(), ab.getConstructor())) {
                linkedHashSet.add(typeParameter);
                return;
            }
            for (ValueType kotlinType : (List<ValueType>) typeParameter.getUpperBounds()) {
                kotlinType.getClass();
                collectTypeParameters(kotlinType, ab, linkedHashSet, set);
            }
        } else {
            TypeConstructor constructor = ts.getConstructor();
            ClassifierDescriptor declarationDescriptor2 = constructor.getDeclarationDescriptor();
            ItemSource2 itemSource = declarationDescriptor2 instanceof ItemSource2 ? (ItemSource2) declarationDescriptor2 : null;
            List items = itemSource != null ? itemSource.getItems() : null;
            Iterator iterator = ts.getArguments().iterator();
            int i = 0;
            while (iterator.hasNext()) {
                int i2 = i + 1;
                TypeProjection2 typeProjection = (TypeProjection2) iterator.next();
                TypeParameter typeParameter2 = items != null ? (TypeParameter) CollectionUtils.getOrNull(i, items) : null;
                // An argument is skipped if its parameter is in set, it is a star projection, its
                // classifier was already collected, or its constructor is ab's; the
                // already-collected check keeps a repeated parameter from being walked twice.
                if ((typeParameter2 == null || set == null || !set.contains(typeParameter2))
                        && !typeProjection.isStarProjection()
                        && !CollectionUtils.contains(linkedHashSet, typeProjection.getType().getConstructor().getDeclarationDescriptor())
                        && !Objects2.isEqual(typeProjection.getType().getConstructor(), ab.getConstructor())) {
                    ValueType type = typeProjection.getType();
                    type.getClass();
                    collectTypeParameters(type, ab, linkedHashSet, set);
                }
                i = i2;
            }
        }
    }

    public static final MemberScope getMemberScope(ValueType ts) {
        ts.getClass();
        // The scope comes from the constructor alone, not from the type's arguments.
        return ts.getConstructor().getScope();
    }

    public static final ValueType getFirstClassBound(TypeParameter typeParameter) {
        ValueType kotlinType;
        typeParameter.getClass();
        if (typeParameter.getUpperBounds().isEmpty()) {
            kotlinType = null;
        } else {
            Iterable<ValueType> upperBounds = typeParameter.getUpperBounds();
            upperBounds.getClass();
            Iterator<ValueType> iterator = upperBounds.iterator();
            Object next = null;
            // First bound that is a class, not an interface or annotation class.
            while (iterator.hasNext()) {
                Object obj = iterator.next();
                ValueType kotlinType2 = (ValueType) obj;
                TypeConstructor constructor = kotlinType2.getConstructor();
                ClassifierDescriptor classifierDescriptor = constructor.getDeclarationDescriptor();
                ClassDescriptor classDescriptor = classifierDescriptor instanceof ClassDescriptor ? (ClassDescriptor) classifierDescriptor : null;
                if (classDescriptor != null && classDescriptor.getKind() != ClassKind.INTERFACE && classDescriptor.getKind() != ClassKind.ANNOTATION_CLASS) {
                    next = obj;
                    break;
                }
            }
            kotlinType = (ValueType) next;
        }
        // When no bound is a class, the first declared bound is returned, and getClass() rejects a
        // null element.
        if (kotlinType == null) {
            List upperBounds = typeParameter.getUpperBounds();
            upperBounds.getClass();
            Object first = CollectionUtils.first(upperBounds);
            first.getClass();
            return (ValueType) first;
        }
        return kotlinType;
    }

    public static final boolean hasMatchingUpperBound(TypeParameter typeParameter, TypeConstructor typeConstructor, Set set) {
        typeParameter.getClass();
        List upperBounds = typeParameter.getUpperBounds();
        upperBounds.getClass();
        if (upperBounds.isEmpty()) return false;
        Iterator it = upperBounds.iterator();
        while (it.hasNext()) {
            ValueType kotlinType = (ValueType) it.next();
            kotlinType.getClass();
            // A bound matches when it reaches the parameter's own default-type constructor and, if
            // typeConstructor is given, the bound's constructor equals it; for T bounded by a type
            // whose argument is T, the search finds T and returns true.
            if (TypeParameterUtils.hasSelfReferentialBound(kotlinType, typeParameter.getDefaultType().getConstructor(), set)
                    && (typeConstructor == null || Objects2.isEqual(kotlinType.getConstructor(), typeConstructor))) {
                return true;
            }
        }
        return false;
    }

    public static final boolean areEqualTypes(ValueType kotlinType, ValueType kotlinType2) {
        kotlinType.getClass();
        kotlinType2.getClass();
        // Equality is decided by TypeFactory.INSTANCE, not by equals.
        return TypeFactory.INSTANCE.areEqual(kotlinType, kotlinType2);
    }

    public static final ValueType withAttributes(ValueType kotlinType, Annotations annotationsx) {
        // Returns the type itself when neither it nor annotationsx carries annotations; otherwise
        // the unwrapped type gets attributes combined by AppHelpers.withoutDuplicate.
        if (!kotlinType.getAnnotations().isEmpty() || !annotationsx.isEmpty()) {
            return kotlinType.unwrap().withAttributes(AppHelpers.withoutDuplicate(kotlinType.getAttributes(), annotationsx));
        }
        return kotlinType;
    }

    public static final TypeWrapper toExpandedType(ValueType kotlinType) {
        TypeWrapper wrapper;
        kotlinType.getClass();
        // Rebuilds the unwrapped type with each constructor's own parameters as arguments, leaving
        // alone any side whose constructor has no parameters or no declaration descriptor.
        TypeWrapper kotlinType2 = kotlinType.unwrap();
        if (kotlinType2 instanceof FlexibleType) {
            // A flexible type has its lower and upper bounds rebuilt separately, then joined again
            // with createFlexible.
            FlexibleType ax = (FlexibleType) kotlinType2;
            AnnotatedType a = ax.lowerBound;
            if (!a.getConstructor().getParameters().isEmpty() && a.getConstructor().getDeclarationDescriptor() != null) {
                Iterable<TypeParameter> parameters = a.getConstructor().getParameters();
                parameters.getClass();
                ArrayList arrayList = new ArrayList(CollectionUtils2.capacityFor(10, parameters));
                for (TypeParameter typeParameter : parameters) {
                    // Each parameter becomes a projection of itself, so the rebuilt arguments are
                    // exactly the constructor's parameters, in order.
                    arrayList.add(new TypeProjectionImpl(typeParameter));
                }
                a = TypeSubstitution.replaceArguments(a, arrayList, null, 2);
            }
            AnnotatedType b = ax.upperBound;
            if (!b.getConstructor().getParameters().isEmpty() && b.getConstructor().getDeclarationDescriptor() != null) {
                Iterable<TypeParameter> parameters2 = b.getConstructor().getParameters();
                parameters2.getClass();
                ArrayList arrayList2 = new ArrayList(CollectionUtils2.capacityFor(10, parameters2));
                for (TypeParameter typeParameter2 : parameters2) {
                    arrayList2.add(new TypeProjectionImpl(typeParameter2));
                }
                b = TypeSubstitution.replaceArguments(b, arrayList2, null, 2);
            }
            wrapper = Ripples.createFlexible(a, b);
        } else if (kotlinType2 instanceof AnnotatedType) {
            AnnotatedType annotatedType = (AnnotatedType) kotlinType2;
            if (!annotatedType.getConstructor().getParameters().isEmpty() && annotatedType.getConstructor().getDeclarationDescriptor() != null) {
                Iterable<TypeParameter> parameters3 = annotatedType.getConstructor().getParameters();
                parameters3.getClass();
                ArrayList arrayList3 = new ArrayList(CollectionUtils2.capacityFor(10, parameters3));
                for (TypeParameter typeParameter3 : parameters3) {
                    arrayList3.add(new TypeProjectionImpl(typeParameter3));
                }
                annotatedType = TypeSubstitution.replaceArguments(annotatedType, arrayList3, null, 2);
            }
            wrapper = annotatedType;
        } else {
            // Any other unwrapped kind logs a warning and returns null.
            Log3.warn();
            return null;
        }
        return TypeUtils.matchOriginal(wrapper, kotlinType2);

    }
}
