package unnamed;

/**
 * Creates a source for a given context.
 */
public interface SourceFactory
{
    /**
     * Builds a SourceHandle for the given context.
     */
    public SourceHandle create(SourceContext context);

}
