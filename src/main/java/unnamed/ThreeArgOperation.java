/*
 * FlagField operation that passes arguments 0, 1 and 2, in that order, to the emitter's setTriple.
 * DEFAULT is a shared instance built with 3, 0 and 2.
 */
package unnamed;

public final class ThreeArgOperation extends FlagField {
    public static final ThreeArgOperation DEFAULT;

    @Override 
    public final void apply(ArgSource argSource, Emitter emitter, Frame frame, ApplyContext applyContext, ItemSource itemSource) {
        emitter.setTriple(argSource.argAt(0), argSource.argAt(1), argSource.argAt(2));
    }

    public ThreeArgOperation(int i, int i2, int i3) {
        super(i, i2, i3);
    }

    static {
        DEFAULT = new ThreeArgOperation(3, 0, 2);
    }
}
