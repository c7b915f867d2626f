/*
 * Holds a shared id counter and a helper that wraps a block as an interceptor on a ComposerLambda.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class ScopeUtils {

    /**
     * Shared by every caller in the process; it starts at 0 and is atomic, so concurrent
     * increments are not lost.
     */
    public static final AtomicInteger idCounter = new AtomicInteger(0);

    /**
     * The block and the enabled flag go into a new Interceptor, and the result of
     * modifier.intercept is returned.
     */
    public static final ComposerLambda withInterceptor(ComposerLambda modifier, boolean enabled, Invokable block) {
        return modifier.intercept(new Interceptor(block, enabled));
    }
}
