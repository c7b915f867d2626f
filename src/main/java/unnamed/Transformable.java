/*
 * A transform that can chain with a prior one, bind to a key, compile or evaluate.
 */
package unnamed;

public interface Transformable {
    Transformable combine(Transformable prev);
    ContextElement compile(ContextKey key);
    Object evaluate(Continuation3 context, Object element);
    Transformable bind(ContextKey key);
}
