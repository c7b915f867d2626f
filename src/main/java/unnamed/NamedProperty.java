/*
 * A name = value node: child 0 is a string ItemHolder for the name, and child 1, set when a
 * visitor is read, is the value. Equality and hashing use the name text and the value node.
 * Ordering compares names alone through ItemComparator. printTo and toString both render name =
 * value.
 */
package unnamed;

import java.io.IOException;
import java.util.Objects;

public final class NamedProperty extends AbstractProperty implements Comparable, Printable {
    public static final MultiPolicy POLICY = new MultiPolicy((byte) 0, 17);
    public static final NamedProperty[] EMPTY_ARRAY = new NamedProperty[0];
    public final ItemHolder holder = new ItemHolder(64, ItemKind.STRING);
    public final ItemKeyRef keyRef;

    public NamedProperty() {
        super(2);
        // The name holder is fixed as child 0 here; only acceptVisitor sets child 1.
        setChild(0, holder);
        keyRef = new ItemKeyRef(this);
    }

    public final ValueNode getValueNode() {
        // printTo calls through this result, while equals and hashCode also accept null.
        return (ValueNode) children[1];
    }

    @Override
    public final void acceptVisitor(ReadContext visitor) {
        // The name is read first. Then TokenType.read returns the value node, which is stored as
        // child 1 before it reads its own content from the same visitor.
        holder.acceptVisitor(visitor);
        CompositeNode newValue = TokenType.read(visitor);
        setChild(1, newValue);
        newValue.acceptVisitor(visitor);
    }

    @Override
    public final int compareTo(Object other) {
        NamedProperty e = (NamedProperty) other;
        // A null argument returns -1, which places this property before null. Otherwise only names
        // are compared, so the value never affects the order.
        if (e == null) {
            return -1;
        } else if (e == this) {
            return 0;
        } else {
            return ItemComparator.compareNames(
                    (StringNode) holder.value,
                    (StringNode) e.holder.value
            );
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other == null || NamedProperty.class != other.getClass()) {
            return false;
        } else {
            NamedProperty e = (NamedProperty) other;
            return Objects.equals(this.getName(), e.getName())
                    && Objects.equals(this.getValueNode(), e.getValueNode());
        }
    }

    @Override
    public final ItemParent getKey() {
        return keyRef;
    }

    public final String getName() {
        StringNode node = (StringNode) holder.value;
        return node != null ? node.getStringValue() : null;
    }

    @Override
    public final int hashCode() {
        // Example: a name hash of 5 and a null value node give (31 + 5) * 31 = 1116.
        int result = 31;
        String str = this.getName();
        if (str != null) {
            result += str.hashCode();
        }

        ValueNode valueNode = this.getValueNode();
        result = result * 31;
        if (valueNode != null) {
            result += valueNode.hashCode();
        }

        return result;
    }

    @Override
    public final void printTo(CodeWriter output) throws IOException {
        output.append(this.getName());
        output.write(" = ", 0, 3);
        this.getValueNode().printTo(output);
    }

    @Override
    public final String toString() {
        return this.getName() + " = " + this.getValueNode();
    }
}
