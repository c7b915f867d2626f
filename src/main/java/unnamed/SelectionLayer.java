/*
 * ResourceTable variant that attaches itself to a ResourceEntry component when one is found, and
 * builds handlers as HandlerVariant kind 2.
 */
package unnamed;

public final class SelectionLayer extends ResourceTable {
  public final void registerWithParent() {
    // Parent registration runs first, so the component lookup can find the entry.
    super.registerWithParent();
    Object entry = super.findComponent(ResourceEntry.class);
    if (entry != null) {
      ((ResourceEntry) entry).attach(this);
    }
  }

  public final PolymorphicList createHandler(HandlerHost host, IntSizeCounter first, IntSizeCounter second, boolean flag) {
    // The trailing 2 selects the handler variant, and the other arguments are passed through.
    return new HandlerVariant(host, first, second, flag, 2);
  }

  public SelectionLayer(boolean firstFlag, boolean secondFlag) {
    super(firstFlag, secondFlag);
  }
}
