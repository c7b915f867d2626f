/*
 * Base for instructions bound to a CodeItem: the item is checked against the subclass's format on
 * construction, and the word size is derived from that format.
 */
package unnamed;

public abstract class AbstractDexInstruction implements Instruction3 {

    public final CodeItem dexFile;

    public Span parentLink;

    public AbstractDexInstruction(final CodeItem pDexFile) {
        // getFormat runs here, before any subclass constructor body, so an override must not read
        // subclass fields.
        BaseSnapshot.validateFormat(pDexFile, getFormat());
        dexFile = pDexFile;
    }

    public abstract p02 getFormat();

    @Override
    final public CodeItem getDexFile() {
        return dexFile;
    }

    @Override
    public int getSizeInWords() {
        // Integer halving: a format u of 4 gives 2 words, and an odd u of 5 also gives 2.
        return getFormat().u / 2;
    }

}
