/*
 * Wraps a RootAccessApi in an AbstractHolder that also implements Holder. The api is fixed at
 * construction.
 */
package unnamed;

public final class RootAccessHolder extends AbstractHolder implements Holder {
    public final RootAccessApi api;

    public RootAccessHolder(RootAccessApi api) {
        this.api = api;
    }
}
