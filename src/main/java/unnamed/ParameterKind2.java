/*
 * Lists four kinds of parameter in a fixed declared order.
 */
package unnamed;

public enum ParameterKind2 {
    INSTANCE,
    CONTEXT,
    EXTENSION_RECEIVER,
    VALUE
}
