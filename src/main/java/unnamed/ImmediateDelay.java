/*
 * A timeout policy whose withDelay and withTimeout return this same instance unchanged and whose
 * dispose does nothing.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public final class ImmediateDelay extends TimeoutPolicy {
    @Override
    public final void dispose() {}

    @Override
    public final TimeoutPolicy withDelay(long j) {
        return this;
    }

    @Override
    public final TimeoutPolicy withTimeout(long j) {
        TimeUnit.MILLISECONDS.getClass();
        return this;
    }
}
