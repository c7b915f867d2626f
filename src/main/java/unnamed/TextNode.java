/*
 * Text node with two modes fixed by its constructor: the one-argument form sets kind 0, the
 * two-argument form kind 1. Kind 0 acts as an empty placeholder that writes nothing, has empty
 * text, is not a leaf and returns itself as every child; kind 1 defers text, writing and children
 * to ParameterRef and counts as a leaf.
 */
package unnamed;

import java.io.IOException;

public class TextNode extends ParameterRef {
    public final int kind;

    public TextNode(String text) {
        super(text);
        this.kind = 0;
    }

    @Override
    public String getText() {
        switch(this.kind) {
            case 0: {
                return "";
            }
            default: {
                return super.getText();
            }
        }
    }

    private final void onEvent(CodeWriter writer) {
    }

    @Override
    public final boolean isLeaf() {
        switch(this.kind) {
            case 0: {
                return false;
            }
            default: {
                return true;
            }
        }
    }

    @Override
    public final boolean isHidden() {
        switch(this.kind) {
            case 0: {
                return false;
            }
            default: {
                return false;
            }
        }
    }

    @Override
    public void write(CodeWriter writer) throws IOException {
        switch(this.kind) {
            case 0: {
                break;
            }
            default: {
                super.write(writer);
                break;
            }
        }
    }

    @Override
    public boolean isSpecial() {
        switch(this.kind) {
            case 1: {
                // In kind 1 a node is special only if it is a SpecialTextNode; kind 0 leaves the
                // answer to ParameterRef.
                return this instanceof SpecialTextNode;
            }
            default: {
                return super.isSpecial();
            }
        }
    }

    @Override
    public ParameterRef getChild(int position) {
        // Defaults to this node so kind 0 returns itself regardless of position.
        ParameterRef child = this;
        switch(this.kind) {
            case 0: {
                break;
            }
            default: {
                child = super.getChild(position);
                break;
            }
        }
        return child;
    }

    @Override
    public final ParameterRef self() {
        int currentKind = this.kind;
        return this;
    }

    public TextNode(String text, String marker) {
        super(text);
        this.kind = 1;
    }
}
