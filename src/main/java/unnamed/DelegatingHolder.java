/*
 * Wraps a DelegateTarget and hands that same object back as the core element through
 * DelegateOwner.getCore.
 */
package unnamed;

public final class DelegatingHolder extends TypedValue2 implements DelegateOwner {
  public final DelegateTarget delegate;

  public DelegatingHolder(DelegateTarget delegate) {
    this.delegate = delegate;
  }

  @Override
  public final CoreElement getCore() { return this.delegate; }
}
