/*
 * Combines time-update and generic listening, with both callbacks defaulting to no-ops so
 * implementers override only what they need.
 */
package unnamed;

public interface CallbackListener extends TimeUpdateListener, GenericListener {
    default void onEvent(DataHolder dataHolder) {
        // no-op
    }

    @Override
    default void onTimeUpdate(long timestamp) {
        // no-op
    }
}
