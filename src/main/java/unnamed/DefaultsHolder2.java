package unnamed;

/**
 * Shared constant for implementers: defaults is always ScopeTypes.DEFAULT.
 */
public interface DefaultsHolder2 {
    ScopeTypes defaults = ScopeTypes.DEFAULT;
}
