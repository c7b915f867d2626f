/*
 * A RouteBuilder whose transform hands back its argument unchanged; IDENTITY is the shared
 * instance.
 */
package unnamed;

public final class IdentityTransform extends RouteBuilder {
  public static final IdentityTransform IDENTITY =
      new IdentityTransform(7);

  @Override
  public final o53 transform(o53 element) {
    return element;
  }

  public IdentityTransform(int i) {
    super(i);
  }
}
