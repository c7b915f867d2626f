/*
 * Yields the children of the current JSON node. The non-recursive form prefers a type descriptor
 * registered for the value's class and returns its read result. Without one, a Map gives its
 * values and a Collection is returned as is. Anything else is reported as unsupported, and null
 * comes back. The recursive form collects through context.collect into a new list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public final class JsonPathEvaluator implements Operator {
    public final boolean recursive;

    public JsonPathEvaluator(boolean recursive) {
        this.recursive = recursive;
    }

    public static final JsonPathEvaluator VALUES = new JsonPathEvaluator(false);

    public static final JsonPathEvaluator RECURSIVE = new JsonPathEvaluator(true);

    /**
     * Holds the same recursive flag as RECURSIVE, so the two behave identically.
     */
    public static final JsonPathEvaluator RECURSIVE_ALT = new JsonPathEvaluator(true);

    @Override
    public final Object apply(EvalContext context, Object obj, Object currentVal) {

        if (!recursive) {

            if (currentVal == null) {
                return null;
            }
            TypeDescriptor descriptor = context.findDescriptor(currentVal.getClass());

            if (descriptor != null) {
                try {
                    return descriptor.read(currentVal);
                } catch (Exception e) {
                    // A descriptor read failure is reported together with the context's path and
                    // turns into a null result rather than an exception.
                    ErrorHandler.error("jsonpath error, path ", context.path, e);
                    return null;
                }
            } else {
                if (currentVal instanceof Map) {
                    Map map = (Map) currentVal;

                    return map.values();
                }
                if (currentVal instanceof Collection) {
                    return (Collection<?>) currentVal;
                }
                ErrorHandler.unsupported();
                return null;
            }
        } else {
            ArrayList list = new ArrayList<>();
            context.collect(currentVal, list);
            return list;
        }
    }
}
