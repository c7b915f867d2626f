/*
 * Single-method predicate that tests three objects within an evaluation context.
 */
package unnamed;

public interface ConditionChecker {
    boolean test(EvalContext evalContext, Object obj, Object obj2, Object obj3);
}
