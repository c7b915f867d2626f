/*
 * Holds the working state for extracting a finally block from a method. The method, the finally
 * block and its handler list are fixed at construction, while finallyStart, count and insns are
 * filled in later.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class FinallyExtractInfo {
    public final MethodContext2 methodNode;
    public final BlockNode finallyBlock;
    public final ArrayList handlers;

    public TraceCollector finallyStart;
    public int count;

    public List insns;

    /**
     * These start empty; toString prints duplicates joined by a newline and a two-space indent.
     */
    public final ArrayList duplicates = new ArrayList();
    public final HashSet seenInstructions = new HashSet();

    public final TraceCollector finallyCopy = new TraceCollector();

    public FinallyExtractInfo(MethodContext2 methodNode, BlockNode finallyBlock, ArrayList handlers) {
        this.methodNode = methodNode;
        this.finallyBlock = finallyBlock;
        this.handlers = handlers;
    }

    @Override
    public final String toString() {
        String dups = ListFormatter.join(duplicates, "\n  ");
        return "FinallyExtractInfo{\n finally:\n  " + finallyCopy + "\n dups:\n  " + dups + "\n}";
    }
}
