/*
 * Weak reference to a wake-up listener that also holds a tag object strongly.
 */
package unnamed;

import java.lang.ref.WeakReference;

public final class TaggedWeakReference extends WeakReference {
    public final Object tag;

    public TaggedWeakReference(WakeUpListener onWakeUpListener, Object obj) {
        super(onWakeUpListener);
        this.tag = obj;
    }
}
