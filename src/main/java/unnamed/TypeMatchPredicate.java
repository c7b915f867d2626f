/*
 * Predicate over resource entries whose kind picks the test. Kind 0 matches the entry's type name
 * against a String. Any other kind checks that the entry's XmlNode child is the very same object
 * as the expected node.
 */
package unnamed;

import java.util.function.Predicate;

public final class TypeMatchPredicate implements Predicate {

    public final int kind;
    public final Comparable expected;

    public TypeMatchPredicate(Comparable expected, int kind) {
        this.kind = kind;
        this.expected = expected;
    }

    @Override
    public final boolean test(Object object) {
        boolean result;

        int kind = this.kind;
        Comparable expected = this.expected;

        switch (kind) {
            case 0:
                ResourceEntry2 matchedEntry = (ResourceEntry2) object;
                String string = (String) expected;

                // A null expected name accepts every entry.
                result = string == null || string.equals(
                        matchedEntry.getTypeName()
                );
                break;
            default:
                Emitter2 emitter = (ResourceEntry2) object;
                XmlNode node = (XmlNode) expected;

                // Compares by identity, so an equal but distinct node fails.
                result = emitter.getChild(XmlNode.class) == node;
                break;
        }

        return result;
    }
}
