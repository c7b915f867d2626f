/*
 * BaseSource that only keeps the Cancellable it was constructed with.
 */
package unnamed;

public final class SourceWrapper extends BaseSource {

    public SourceWrapper(Cancellable source) {
        super();
        this.source = source;
    }

    public final Cancellable source;
}
