/*
 * Callback that receives two ScopeValue arguments together and returns nothing.
 */
package unnamed;

public interface PairConsumer {
    void accept(ScopeValue first, ScopeValue second);
}
