/*
 * Interface that joins ReadableSource and AccessorBase into one type without adding members of its
 * own.
 */
package unnamed;

public interface CombinedAccessor extends ReadableSource, AccessorBase {
}
