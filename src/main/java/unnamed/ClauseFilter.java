/*
 * Wraps a run of a block's children in a try construct. tryMatchAndReplace climbs past forwarding
 * and alias states to the first plain parent and gathers the children that handler matches. It
 * builds a TryState holding those children in a new SequenceNode, together with the handler
 * bodies. It then swaps the TryState in for the first gathered child and detaches the rest.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.List;

public abstract class ClauseFilter extends MiscUtils2 {

    public static boolean tryMatchAndReplace(BlockState parent, TryBlock block, BlockNode handler) {
        List<ClauseEntry> handlers = block.handlers;
        // Reaching a null parent, either directly or while climbing, ends the search with false.
        if (parent == null) {
            return false;
        }

        if (parent instanceof ForwardState) {
            return tryMatchAndReplace(((ForwardState) parent).target, block, handler);
        } else if (parent instanceof AliasState) {
            return tryMatchAndReplace(((BlockBase) parent).parent, block, handler);
        }

        SequenceNode replacement = new SequenceNode(parent);
        List<ChildNode> children = parent.getChildren();

        List<ChildNode> nodes = replacement.children;

        for (ChildNode child : children) {
            // Children the handler doesn't match are skipped rather than stopping the loop;
            // gathering stops only at the first matched child that a non-removed guard also
            // matches.
            if (!ByteWriter.matches(handler, child)) {
                continue;
            }

            boolean b = true;

            // check whether the guard of any handler also matches this child
            for (ClauseEntry handlerDef : handlers) {
                BlockNode guard = handlerDef.guard;

                if (guard == null) {
                    continue;
                }

                if (!(guard.state.contains(Change.REMOVE)) && ByteWriter.matches(guard, child)) {
                    b = false;
                    break;
                }
            }

            // a handler guard matches this child: stop collecting
            if (!b) {
                break;
            }

            nodes.add(child);
        }

        if (nodes.isEmpty()) {
            return false;
        }

        TryState tryState = new TryState(parent, replacement);
        replacement.parent = tryState;

        tryState.tryBlock = block;

        int handlerCount = handlers.size();
        // LinkedHashMap keeps the handlers in their original order. Entries without a body are
        // left out, and if several entries are fallbacks the last one wins.
        tryState.handlerMap = new LinkedHashMap<>(handlerCount);

        for (ClauseEntry pair : handlers) {
            SequenceNode body = pair.body;
            if (body == null) {
                continue;
            }

            if (pair.fallback) {
                tryState.fallbackBody = body;
            } else {
                tryState.handlerMap.put(pair, body);
            }
        }

        // The try state takes the position of the first gathered child. The other gathered
        // children are then removed from the parent's child list and repointed at the replacement
        // sequence.
        ChildNode chosen = nodes.get(0);
        boolean success = parent.replaceChild(chosen, tryState);

        if (!success) {
            return false;
        }

        children.removeAll(nodes);

        for (ChildNode node : nodes) {
            if (node instanceof BlockBase) {
                ((BlockBase) node).parent = replacement;
            }
        }

        return true;
    }

}
