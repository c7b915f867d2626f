/*
 * Builds the static providers list once, at class initialization, from a single
 * DefaultErrorHandler passed through IteratorSource and OnceSequence into CollectionUtils2.toList.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;

public abstract class ProviderRegistry {
    static {
        Iterator<ErrorHandler> iterator;
        try {
            iterator = Arrays.asList(
                    (ErrorHandler) new DefaultErrorHandler()
            ).iterator();
        } catch (Throwable e) {
            // Any failure while creating the handler is raised as ServiceConfigurationError, which
            // fails class initialization.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
        IteratorSource serviceLoader = new IteratorSource(5, iterator);
        providers = CollectionUtils2.toList(new OnceSequence(serviceLoader));
    }

    public static final List providers;
}
