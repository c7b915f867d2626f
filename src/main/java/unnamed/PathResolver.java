/*
 * Builds qualified names from a table of name nodes, each pointing to a string-pool index, a kind
 * and a parent node. parseSegments follows parent links up to index -1 and sorts the segments by
 * kind into package parts and class parts. getQualifiedName joins package parts with / and class
 * parts with ., then links the two with /. isLocalName reports whether any segment on the path was
 * of the local kind.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;

public final class PathResolver implements QualifiedNameSource {
    public final StringPool stringTable;
    public final NameNodeTable nodeTable;

    public PathResolver(StringPool stringTable, NameNodeTable nodeTable) {
        this.stringTable = stringTable;
        this.nodeTable = nodeTable;
    }

    @Override
    public final String getQualifiedName(int i) {
        ValueTriple parseSegments = this.parseSegments(i);
        List list = (List) parseSegments.first;
        String classString = CollectionUtils.joinToString((List) parseSegments.second, ".", null, null, null, 62);
        // With no package parts, only the dot-joined class name is returned; otherwise a chain
        // com, example, Outer, Inner yields com/example/Outer.Inner.
        if (list.isEmpty()) {
            return classString;
        }
        return CollectionUtils.joinToString(list, "/", null, null, null, 62) + "/" + classString;
    }

    @Override
    public final boolean isLocalName(int i) {
        return (Boolean) this.parseSegments(i).third;
    }

    // Walks from a name up through its parents: (package parts, class parts, local flag).
    public final ValueTriple parseSegments(int i) {
        // The walk runs from the given node outward, so addFirst leaves both lists in
        // outer-to-inner order.
        LinkedList linkedList = new LinkedList();
        LinkedList linkedList2 = new LinkedList();
        boolean hasLocal = false;

        while (i != -1) {
            NameNode node = (NameNode) this.nodeTable.nodes.get(i);
            String segment = (String) stringTable.strings.get(node.nameIndex);
            ModifierKind modifier = node.kind;

            // Ordinal 0 gives a class part, 1 a package part and 2 a class part that also marks
            // the name as local; any other kind reports an unexpected branch and returns null.
            switch (modifier.ordinal()) {
                case 0:
                    linkedList2.addFirst(segment);
                    break;
                case 1:
                    linkedList.addFirst(segment);
                    break;
                case 2:
                    linkedList2.addFirst(segment);
                    hasLocal = true;
                    break;
                default:
                    Log3.unexpectedBranch();
                    return null;
            }
            i = node.parentIndex;
        }
        return new ValueTriple(linkedList, linkedList2, hasLocal);
    }

    @Override
    public final String getString(int index) {
        String result = (String) this.stringTable.strings.get(index);
        return result;
    }
}
