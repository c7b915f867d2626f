/*
 * Abstract instruction node that is also a layout part and carries a public layout span.
 */
package unnamed;

public abstract class BaseLayoutNode extends AbstractDexInstruction implements LayoutPart {
    public Span layout;

    public BaseLayoutNode(CodeItem code) {
        super(code);
    }
}
