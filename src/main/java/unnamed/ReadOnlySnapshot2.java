/*
 * Read-only snapshot with a reference count that starts at 1 for its creator. retain adds one and
 * release removes one, freeing resources when the count reaches zero. dispose runs only once: it
 * drops the creator's reference and closes the snapshot under Registry.lock. Any write attempt
 * throws IllegalStateException.
 */
package unnamed;

public final class ReadOnlySnapshot2 extends BaseState {
    public final Invokable readObserver;
    /**
     * For example, after one retain the count is 2, and two releases bring it to 0 and run
     * releaseResources once.
     */
    public int refCount;

    public ReadOnlySnapshot2(long id, StateRecord stateRecord, Invokable invokable) {
        super(id, stateRecord);
        this.readObserver = invokable;
        this.refCount = 1;
    }

    @Override
    public final void dispose() {
        // The disposed flag makes repeated dispose calls do nothing.
        if (!this.disposed) {
            release();
            this.disposed = true;
            synchronized (Registry.lock) {
                closeLocked();
            }
            return;
        }
    }

    @Override
    public final Invokable getReadObserver() {
        return this.readObserver;
    }

    @Override
    public final boolean isReadOnly() {
        return true;
    }

    @Override
    public final Invokable getNextSnapshot() {
        return null;
    }

    @Override
    public final void retain() {
        this.refCount++;
    }

    @Override
    public final void release() {
        int i = this.refCount - 1;
        this.refCount = i;
        if (i == 0) {
            releaseResources();
        }
    }

    @Override
    public final void onEmpty() {
    }

    @Override
    public final void failOnWrite(StateValue record) {
        SharedState shared = Registry.sharedState;
        throw new IllegalStateException("Cannot modify a state object in a read-only snapshot");
    }

    @Override
    public final BaseState createWritableChild(Invokable invokable) {
        Registry.checkSnapshot(this);
        // The nested snapshot keeps this id and invalid set, merges the given observer with this
        // one's, and takes this as parent.
        return new ReadOnlySnapshot(this.snapshotId, this.invalidSet, Registry.mergeObservers(invokable, this.readObserver, true), this);
    }
}
