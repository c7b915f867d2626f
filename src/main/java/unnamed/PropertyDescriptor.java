package unnamed;

/**
 * Adds property flags and the getter to the callable descriptor queries.
 */
public interface PropertyDescriptor extends CallableDescriptor {
    boolean isConst();

    boolean isLateinit();

    PropertyGetter getGetter();
}
