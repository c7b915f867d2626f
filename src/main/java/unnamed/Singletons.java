/*
 * Holds a shared Singletons instance and a default ObjectFactory created with 12.
 */
package unnamed;

public final class Singletons {
  public static final Singletons INSTANCE = new Singletons();

  public static final ObjectFactory DEFAULT_FACTORY = new ObjectFactory(12);
}
