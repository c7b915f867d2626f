/*
 * Groups a ParamKey, a Span, an index array and an Instruction3. The array reference is stored as
 * given, so later changes made to that array show through here.
 */
package unnamed;

public final class ResolvedParams {
    public final ParamKey key;
    public final Span handler;
    public final int[] indices;
    public final Instruction3 options;

    public ResolvedParams(ParamKey key, Span handler, int[] indices, Instruction3 options) {
        this.key = key;
        this.handler = handler;
        this.indices = indices;
        this.options = options;
    }
}
