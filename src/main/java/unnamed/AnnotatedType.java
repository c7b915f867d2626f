/*
 * Resolved type whose generic nullability and attribute updates delegate to its own abstract
 * makeNullable and replaceAttributes, so subclasses keep returning AnnotatedType, and whose
 * toString renders annotations, constructor, arguments and nullability as one string.
 */
package unnamed;

import java.util.Iterator;

public abstract class AnnotatedType extends ResolvedType implements PlainTypeMarker, TypeArgumentsMarker {
    @Override
    public ResolvedType withNullability(boolean flexible) {
        return makeNullable(flexible);
    }

    public abstract AnnotatedType makeNullable(boolean nullable);

    public abstract AnnotatedType replaceAttributes(ApkTable apkTable);

    @Override
    public ResolvedType withAttributes(ApkTable apkTable) {
        return replaceAttributes(apkTable);
    }

    @Override
    public String toString() {
        StringBuilder toString = new StringBuilder();
        Iterator iterator = getAnnotations().iterator();
        while (iterator.hasNext()) {
            DataProvider dataProvider = (DataProvider) iterator.next();
            // Each annotation is rendered by the default renderer and wrapped as "[...] " ahead of
            // the constructor; parts has three entries, matching the loop bound of 3.
            String[] parts = {"[", TypeRenderer.defaultRenderer.renderAnnotation(dataProvider, null), "] "};
            for (int i = 0; i < 3; i++) {
                toString.append(parts[i]);
            }
        }
        toString.append(getTypeConstructor());
        // Arguments are joined only when present, with ", " between them inside angle brackets; an
        // empty list adds nothing, so a plain constructor prints bare.
        if (!getArguments().isEmpty()) {
            CollectionUtils.joinTo(getArguments(), toString, ", ", "<", ">", null, 112);
        }
        // A trailing ? is appended last, after any arguments, when the type is marked nullable.
        if (isMarkedNullable()) {
            toString.append("?");
        }
        return toString.toString();
    }
}
