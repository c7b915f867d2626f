/*
 * Models a declaration node with an optional initializer expression and writes it out as text.
 * write emits the model prefix, then the modifiers from the flag slot joined with those from the
 * optional extra slot, then the target. After that it writes the initializer, re-read after any
 * InitializerResolver runs. A member block and the model suffix follow only when body items exist.
 * toString renders through CodeWriter once the tree is settled and a target exists, and falls back
 * to shorter forms otherwise.
 */
package unnamed;

import java.io.IOException;
import java.util.Iterator;

public final class VariableDeclaration extends IndexedNode {
    public VariableDeclaration(int start, ReferenceType types) {
        super(start, types);
    }

    public ExpressionNode initializer;

    @Override
    public final NodeKey getKey() {
        // Narrows the inherited key to MappingEntry; a key of any other type throws
        // ClassCastException.
        return (MappingEntry) super.getKey();
    }

    // Modifiers of the declaration, taken from the node's flag slot
    public final FilteredArrayIterator typeTree() {
        int flags = this.modifierSlot.value;
        // Flags are decoded with group argument 0 against ModifierTable.TABLE.
        FlagGroup group = new FlagGroup(flags, 0);
        return new FilteredArrayIterator(ModifierTable.TABLE, group);
    }

    @Override
    public final void write(CodeWriter writer) throws IOException {
        writer.newLines(1);
        SmaliModel model = SmaliModel.DEFAULT;
        model.writePrefix(writer);
        FilteredArrayIterator typeTree = typeTree();
        IntValueSlot extra = this.extraRef;
        Iterator extraModifiers;
        if (extra != null) {
            int flags = extra.value;
            // Extra flags use group argument 3 and the Codec table; a missing extra slot adds no
            // modifiers.
            FlagGroup group = new FlagGroup(flags, 3);
            extraModifiers = new FilteredArrayIterator(Codec.INSTANCE, group);
        } else {
            extraModifiers = EmptyIterator.INSTANCE;
        }
        writer.writeModifiers(ConcatIterator.concat(typeTree, extraModifiers));
        ((DeclarationTarget) this.target).writeTo(writer, false);
        ExpressionNode init = this.initializer;
        if (init != null) {
            InitializerResolver resolver = (InitializerResolver) findComponent(InitializerResolver.class);
            if (resolver != null) {
                resolver.resolve();
                // resolving may replace the initializer
                init = this.initializer;
            }
        }
        if (init != null) {
            writer.append(" = ", 0, 3);
            init.write(writer);
        }
        Iterator parts = bodyItems();
        // With no body items the method returns here, so neither the block nor the model suffix is
        // written.
        if (!parts.hasNext()) {
            return;
        }
        writer.beginBlock();
        writer.writeMembers(parts);
        writer.endBlock();
        model.writeSuffix(writer);
    }

    @Override
    public final String toString() {
        NodeTree root = getTree();
        // When the tree is missing or still updating, only the model and the key are printed.
        if (root != null && !root.updating) {
            if (((DeclarationTarget) this.target) != null) {
                return CodeWriter.render(this);
            }
            // Without a target, prints the model, the joined modifiers and the identifier name,
            // separated by single spaces.
            return SmaliModel.DEFAULT + " " + Encoder2.join(typeTree()) + " " + this.identifier.name;
        }
        return SmaliModel.DEFAULT + " " + (MappingEntry) super.getKey();
    }

    public final MappingEntry keyEntry() {
        return (MappingEntry) super.getKey();
    }

    @Override
    public final SmaliModel model() {
        throw null;
    }
}
