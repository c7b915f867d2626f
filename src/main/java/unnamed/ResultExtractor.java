/*
 * Abstract strategy that pulls a result object out of a Continuation2.
 */
package unnamed;

public abstract class ResultExtractor {
    public abstract Object extract(Continuation2 continuation);
}
