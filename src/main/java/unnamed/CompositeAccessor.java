/*
 * Combines the Readable, ShortValueSource and Tagged contracts into one type, adding no members.
 */
package unnamed;

public interface CompositeAccessor extends Readable, ShortValueSource, Tagged {

}
