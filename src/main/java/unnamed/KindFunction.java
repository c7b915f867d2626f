/*
 * Maps one input object to a value chosen by the `kind` fixed at construction. `apply` switches on
 * `kind` and casts its argument to the type that case expects, then returns one of these: a field,
 * a stream or child collection, a parsed or wrapped value, a new empty list, or a string. Kind 0
 * walks a path tree recursively by building new kind-0 functions for directory children. Kinds 12
 * and 16 accept only null. Apart from the final `kind`, no state is kept between calls.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.function.Function;

/* One function class; the behaviour is chosen by kind. */
public final class KindFunction implements Function {
    /**
     * Selects the case in `apply`; because it is final, an instance behaves the same on every
     * call, and values outside 0..28 fall to the default case.
     */
    public final int kind;

    public KindFunction(int kind) {
        this.kind = kind;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        // Only kinds 12 and 16 assign this, and only for a null argument.
        Result result = null;
        switch (this.kind) {
            case 0: {
                PathNode node = (PathNode) obj;
                Iterator iterator;
                // A trailing "/" marks a directory: "a/" recurses into its children, while "a.txt"
                // goes to `leafIterator`.
                if (!node.name.endsWith("/")) {
                    iterator = PathNodeIterators.leafIterator(node);
                } else {
                    // Directory: apply this same function to every child
                    Iterator childIterators = IteratorUtils.transform(node.iterator(), new KindFunction(0));
                    // The iterator of per-child iterators is wrapped, so both branches hand back a
                    // single `Iterator` object.
                    iterator = new WrappingIterator(childIterators, 1);
                }
                return iterator;
            }
            case 1:
                return ((BlockNode) obj).relatedBlocks;
            case 2:
                // Kinds 2 and 20 (and 27, 28 with capacities 2 and 1) build a new list per call,
                // so callers never share one instance.
                return new ArrayList<>();
            case 3:
                return ParameterRef.parse((String) obj);
            case 4:
                return ((ContentHolder) obj).getContent();
            case 5:
                return ((BlockNode) obj).elements.stream();
            case 6:
                return ((ElementNode) obj).descendantsOfType(ElementNode.class);
            case 7:
                return ((ElementNode) obj).children();
            case 8:
                return ((ValueGroup) obj).third;
            case 9:
                return ((ValueGroup) obj).first;
            case 10:
                return ((ValueGroup) obj).second;
            case 11:
                return ((ClassContext) obj).getOwner();
            case 12:
                // A non-null input is routed to `ErrorHandler.fail()` instead of producing a
                // result.
                if (obj == null) {
                    result = new EmptyResult();
                } else {
                    ErrorHandler.fail();
                }
                return result;
            case 13:
                return ((ClassContext) obj).classInfo;
            case 14:
                return ((ClassContext) obj).members.stream();
            case 15:
                return ((ClassContext) obj).classInfo.getFullName();
            case 16:
                if (obj == null) {
                    result = new DefaultResult();
                } else {
                    ErrorHandler.fail();
                }
                return result;
            case 17:
                // `String.valueOf` yields "null" for a null reference instead of throwing.
                return String.valueOf((ClassNameRef) obj);
            case 18:
                return ((Section) obj).entries;
            case 19:
                return ((EntryGroup) obj).members;
            case 20:
                return new ArrayList<>();
            case 21:
                // The string becomes the variable's name, with an empty bound list.
                return new BoundedTypeVariable((String) obj, Collections.emptyList());
            case 22:
                return ((ResourceItem) obj).getItems();
            case 23:
                return ((ResourceItem) obj).getValues();
            case 24:
                return ((NameHolder) obj).getNames();
            case 25:
                return ((ValueEntry) obj).values;
            case 26:
                // This is a reference comparison, so only the `DEFAULT` instance itself maps to
                // "default"; a null `obj` reaches `toString` and throws `NullPointerException`.
                if (obj == BlockBuilder.DEFAULT) {
                    return "default";
                }
                return obj.toString();
            case 27:
                return new ArrayList<>(2);
            case 28:
                return new ArrayList<>(1);
            default:
                // Every unlisted kind, including negatives and values above 28, treats the
                // argument as a `TryBlock`.
                return PathUtils.combine(((TryBlock) obj).location, "#");
        }
    }
}
