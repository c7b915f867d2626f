/*
 * Exposes one static ObjectFactory, created once when the class loads.
 */
package unnamed;

public final class Field23Holder {
    public static final ObjectFactory FIELD = new ObjectFactory(23);
}
