/*
 * Extends ContextElement with a convert step and an accept callback.
 */
package unnamed;

public interface ValueConverter extends ContextElement {
    Continuation2 convert(Continuation3 diagnosticCollector);

    void accept(Continuation2 tree);
}
