/*
 * Walks a graph of BlockNode instances to find MONITOR_EXIT instructions on a given item and to
 * pick a related target block. Both recursive methods share a visited set passed in by the caller,
 * which stops them looping on cycles.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public final class MonitorExitScanner {
    public static final Logger4 LOG = LoggerFactory2.getLogger(MonitorExitScanner.class);
    public final AnalysisContext context;

    public MonitorExitScanner(MethodContext2 methodContext2, AnalysisContext analysisContext) {
        this.context = analysisContext;
    }

    // Depth-first walk over successors until a block exits the monitor of the given object.
    public static void collectMatchingExits(ScanResult scanResult, ResourceItem resourceItem, BlockNode relations, LinkedHashSet linkedHashSet, HashSet relationVersions) {
        // Marking the block visited before scanning keeps the recursion finite on cyclic graphs.
        relationVersions.add(relations);
        for (ItemEntry itemEntry : (ArrayList<ItemEntry>) relations.instructions) {
            // The first matching exit in a block records that block and instruction and stops the
            // descent along this path.
            if (itemEntry.opcode == Opcode.MONITOR_EXIT && itemEntry.operands.size() > 0 && itemEntry.getOperand(0).equals(resourceItem)) {
                linkedHashSet.add(relations);
                scanResult.exits.add(itemEntry);
                return;
            }
        }
        for (BlockNode relations2 : (List<BlockNode>) relations.successors) {
            if (!relationVersions.contains(relations2)) {
                collectMatchingExits(scanResult, resourceItem, relations2, linkedHashSet, relationVersions);
            }
        }
    }

    /**
     * Recurses through target lists with the shared visited set; returns null when no target
     * survives the check, and with an empty exit set it returns the first target as is.
     */
    public static BlockNode findExitBlock(BlockNode relations, LinkedHashSet linkedHashSet, HashSet relationVersions) {
        relationVersions.add(relations);
        for (BlockNode relations2 : (List<BlockNode>) relations.targets) {
            Iterator it = linkedHashSet.iterator();
            while (true) {
                if (it.hasNext()) {
                    // A target that is the same node as an exit block is skipped for that element,
                    // and checking moves to the next exit block.
                    if (NodeUtil.isSameNode((BlockNode) it.next(), relations2)) {
                        continue;
                    }
                    if (relationVersions.contains(relations2)) {
                        break;
                    }
                    // The search continues from the block found deeper in, which then replaces the
                    // current target for the remaining checks.
                    relations2 = findExitBlock(relations2, linkedHashSet, relationVersions);
                    if (relations2 == null) {
                        break;
                    }
                }
                return relations2;
            }
        }
        return null;
    }
}
