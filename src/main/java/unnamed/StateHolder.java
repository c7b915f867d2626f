/*
 * Keeps a lazily built default state and decides, for each provided entry, whether the current
 * holder can be reused or a new one must be made. Subclasses supply createEntry to turn a value
 * into an entry.
 */
package unnamed;

public abstract class StateHolder {
    public final LazyValueHolder holder;

    public StateHolder(Supplier2 defaultFactory) {
        super();
        this.holder = new LazyValueHolder(defaultFactory);
    }

    public Mapper getState() {
        return this.holder;
    }

    public final Mapper resolve(ProvidedEntry request, Mapper current) {
        Mapper reused = null;
        // A dynamic holder is reused for any dynamic request, and its state is updated in place
        // with the request's current value.
        if(current instanceof DynamicHolder) {
            if(request.dynamic) {
                DynamicHolder dynamicHolder = (DynamicHolder)current;
                reused = dynamicHolder;
                dynamicHolder.state.setValue(request.currentValue());
            }
        }
        else if(current instanceof StaticHolder) {
            // A static holder is reused only for a non-dynamic request that carries a value equal
            // to the one it already holds.
            if((request.hasValue || request.rawValue != null) && !request.dynamic) {
                Object value = request.currentValue();
                StaticHolder staticHolder = (StaticHolder)current;
                if(Objects2.equal(value, staticHolder.value)) {
                    reused = staticHolder;
                }
            }
        }
        else if(current instanceof ComputedHolder) {
            // A computed holder is never reused; the request is only checked for null.
            request.getClass();
        }

        if(reused == null) {
            if(request.dynamic) {
                Object rawValue = request.rawValue;
                Policy policy = (Policy)request.policy;
                // When the request has no policy, MultiPolicy.FALLBACK is used.
                Policy effectivePolicy = policy == null ? MultiPolicy.FALLBACK : policy;
                return new DynamicHolder(new ObservableState(rawValue, effectivePolicy));
            }

            return new StaticHolder(request.currentValue());
        }

        return reused;
    }

    public abstract ProvidedEntry createEntry(Object value);
}
