/*
 * Single-method callback taking a LazyPeekIterator, plus two shared static interface constants.
 */
package unnamed;

public interface Callback3 {
    Log3 LOGGER = new Log3();
    AttributeKey DEFAULT_TYPE = new AttributeKey();

    void accept(LazyPeekIterator typeParamWrapper);
}
