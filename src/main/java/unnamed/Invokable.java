package unnamed;

/**
 * A one-argument callback; what the argument and the result mean is up to the caller, e.g. a
 * Boolean grant outcome for root requests.
 */
public interface Invokable {
    Object invoke(Object value);
}
