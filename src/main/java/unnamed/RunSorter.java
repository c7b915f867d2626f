/*
 * Puts nodes into reading order. collectLeaves gathers matching nodes under the given runs, and
 * for grouping nodes it calls sortAndMergeRuns on their children and caches the result under the
 * group's id. The collected nodes are grouped into lines of vertically overlapping bounds, lines
 * are ordered by top, and nodes within a line are ordered by a direction-specific comparator. The
 * result is then sorted by defaultOrder, and finally each group's cached children are spliced in
 * after it. The two methods call each other, so nested groups are ordered from the inside out.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Sorts nodes line by line into reading order. */
public abstract class RunSorter {
    /**
     * Index 0 is built on RIGHT_TO_LEFT and index 1 on LEFT_TO_RIGHT, each wrapped twice in
     * ComparatorAdapter.
     */
    public static final Comparator[] comparators;

    public static final RunOrder defaultOrder = RunOrder.DEFAULT;

    static {
        Comparator[] arr = {null, null};
        for (int i = 0; i < 2; i++) {
            final PathComparator primary = i == 0 ? PathComparator.RIGHT_TO_LEFT : PathComparator.LEFT_TO_RIGHT;
            ComparatorAdapter bySecondary = new ComparatorAdapter(primary);
            arr[i] = new ComparatorAdapter(6, bySecondary);
        }
        comparators = arr;
    }

    /**
     * Collects the matching nodes below [parent] and orders them line by line,
     * splicing in the separately sorted children of grouping nodes.
     */
    public static final ArrayList sortAndMergeRuns(Node parent, Lambda1 filter, Lambda1 expandFilter, List runs) {
        IdMap empty = IdMaps.EMPTY;
        // Maps a grouping node's id to its already ordered children, filled during collection and
        // read during the final splice.
        IdMap decorationsCache = new IdMap();
        ArrayList allRuns = new ArrayList();
        int size = runs.size();
        for (int i = 0; i < size; i++) {
            collectLeaves((Node) runs.get(i), allRuns, filter, expandFilter, decorationsCache);
        }

        // The direction comes from the parent node's layout, so each nested group uses its own
        // direction.
        int isContentRTL = parent.layout.direction == Environment2.Rtl ? 1 : 0;

        // Group nodes whose vertical extents overlap into lines; a group's rect is
        // narrowed to the overlap. Nodes with an inverted extent start a group of their own.
        ArrayList linesBBox = new ArrayList(allRuns.size() / 2);

        int length = allRuns.size() - 1;
        for (int index = 0; index <= length; index++) {
            Node current = (Node) allRuns.get(index);
            outer:
            {
                // The first node always starts a new line. Later nodes join the first existing
                // line they overlap vertically.
                if (index != 0) {
                    float top = current.getBounds().top;
                    float bottom = current.getBounds().bottom;
                    // A node with top >= bottom never joins a line, and a line whose rect has
                    // become inverted never accepts a node.
                    boolean isReversed = top >= bottom;

                    int length3 = linesBBox.size() - 1;
                    int j = 0;
                    if (0 <= length3) {
                        while (true) {
                            FloatRect otherRect = (FloatRect) ((ValuePair) linesBBox.get(j)).first;
                            float otherTop = otherRect.top;
                            float otherBottom = otherRect.bottom;
                            boolean isOtherReversed = otherTop >= otherBottom;

                            // Extents overlap when the larger top is below the smaller bottom. A
                            // line spanning 0–20 and a node spanning 10–30 overlap, and the line's
                            // rect narrows to 10–20, so later nodes must overlap that narrower
                            // band.
                            if (!isReversed && !isOtherReversed && Math.max(top, otherTop) < Math.min(bottom, otherBottom)) {
                                FloatRect newRect = new FloatRect(Math.max(otherRect.left, 0.0f), Math.max(otherRect.top, top), Math.min(otherRect.right, Float.POSITIVE_INFINITY), Math.min(otherBottom, bottom));
                                linesBBox.set(j, new ValuePair(newRect, ((ValuePair) linesBBox.get(j)).second));
                                ((List) ((ValuePair) linesBBox.get(j)).second).add(current);
                                break outer;
                            }

                            if (j == length3) break;
                            j++;
                        }
                    }
                }

                FloatRect bounds = current.getBounds();
                // A node that overlaps no line starts a new one with its own bounds.
                linesBBox.add(new ValuePair(bounds, ArraysKt2.toMutableList(new Node[]{current})));
            }
        }

        en0Sort(linesBBox);

        ArrayList runsSorted = new ArrayList();
        // XOR with 1 maps RTL content (1) to index 0, the right-to-left comparator, and LTR
        // content (0) to index 1.
        Comparator comparator = comparators[isContentRTL ^ 1]; // 1 for LTR, 0 for RTL
        int size2 = linesBBox.size();
        for (int i = 0; i < size2; i++) {
            ValuePair line = (ValuePair) linesBBox.get(i);
            List linesRuns = (List) line.second;
            ListSorting.sortWith(linesRuns, comparator);
            runsSorted.addAll(linesRuns);
        }

        // After the line-by-line order is built, the whole list is sorted again by defaultOrder
        // through OrderComparator.
        ListSorting.sortWith(runsSorted, new OrderComparator(2, defaultOrder));

        // Replace each grouping node by its sorted children, keeping the node itself
        // only when it passes expandFilter.
        int i = 0;
        // The size is read again on every pass because the splice below inserts elements.
        while (i <= runsSorted.size() - 1) {
            List prevDecorations = (List) decorationsCache.get(((Node) runsSorted.get(i)).id);
            if (prevDecorations != null) {
                // If expandFilter rejects the group node it is removed and i stays on the same
                // slot. Otherwise i moves past it. Its children are then inserted at i and
                // skipped, so they are not checked again. For [A, G, B] where G holds [x, y] and
                // is kept, the result is [A, G, x, y, B].
                boolean ok = (Boolean) expandFilter.invoke(runsSorted.get(i));
                if (!ok)
                    runsSorted.remove(i);
                else
                    i++;
                runsSorted.addAll(i, prevDecorations);
                i += prevDecorations.size();
                continue;
            }
            i++;
        }

        return runsSorted;
    }

    private static void en0Sort(ArrayList linesBBox) {
        ListSorting.sortWith(linesBBox, PathComparator.BY_TOP);
    }

    /**
     * A node is collected when it is a group or passes expandFilter, and in either case only if it
     * also passes filter. Groups are not walked here; their children are ordered on their own
     * through sortAndMergeRuns with the group as parent, and the result is cached. Other nodes are
     * descended into recursively.
     */
    public static final void collectLeaves(Node node, ArrayList resultRuns, Lambda1 filter, Lambda1 expandFilter, IdMap decorationsCache) {
        NodeConfig boxData = node.config;
        PropertyKey key = NodeProperties.IS_GROUP;

        Boolean shouldExpand = (Boolean) boxData.properties.get(key);
        // Nodes with no IS_GROUP property are treated as not grouping.
        shouldExpand = shouldExpand != null ? shouldExpand : Boolean.FALSE;

        if ((shouldExpand || (Boolean) expandFilter.invoke(node)) && (Boolean) filter.invoke(node)) {
            resultRuns.add(node);
        }

        if (shouldExpand) {
            List lines = Node.childrenOf(7, node);
            ArrayList subRuns = sortAndMergeRuns(node, filter, expandFilter, lines);
            decorationsCache.put(node.id, subRuns);
        } else {
            List children = Node.childrenOf(7, node);
            for (int i = 0, size = children.size(); i < size; i++) {
                collectLeaves((Node) children.get(i), resultRuns, filter, expandFilter, decorationsCache);
            }
        }
    }
}
