/*
 * Combines CollectionView and FlagsProvider into one type without adding members.
 */
package unnamed;

public interface ExtendedCollectionView extends CollectionView, FlagsProvider {
}
