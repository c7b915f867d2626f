/*
 * Smali element that represents nothing: it reports EMPTY kind, opcode and format, e returns 0,
 * and its read (b) and write (k) methods do nothing.
 */
package unnamed;

public final class EmptySmaliElement extends com.reandroid.dex.smali.model.c {
    @Override
    public final ElementKind j() {
        return ElementKind.EMPTY;
    }

    @Override
    public final Opcode f() {
        return Opcode.EMPTY;
    }

    @Override
    public final int e() {
        return 0;
    }

    @Override
    public final ElementFormat g() {
        return ElementFormat.EMPTY;
    }

    @Override
    public final void b(InstructionReader reader) {
    }

    @Override
    public final void k(CodeWriter codeWriter) {
    }
}
