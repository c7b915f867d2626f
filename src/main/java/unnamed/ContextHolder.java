package unnamed;

public final class ContextHolder implements ContextListener {
    public DefaultsHolder2 listener;
    public final ha context;

    public ContextHolder(ha context) {
        this.context = context;
        // Throws NullPointerException if DEFAULTS is null; listener starts null.
        DefaultsHolder2.DEFAULTS.getClass();
    }
}
