/*
 * Lists three parameter shapes: one collection, a non-generic object, or a generic object.
 */
package unnamed;

public enum ParameterKind {
    ONE_COLLECTION_PARAMETER,
    OBJECT_PARAMETER_NON_GENERIC,
    OBJECT_PARAMETER_GENERIC,
}
