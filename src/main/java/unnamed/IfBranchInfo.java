/*
 * Holds the state of one if-region during block analysis, in one of two shapes chosen by kind.
 * Kind 0 stores the then and else targets plus three collections: thenBlocks, visited and
 * catchBlocks. These may be shared among copies, derived branches and mergeFrom. Kind 1 is built
 * from a BlockBuilder and has only a fresh thenBlocks list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class IfBranchInfo {

  public ChangeTracker tracker;
  public final MethodContext2 method;
  public final ChangeTracker block;
  public Object thenTarget;
  public Object elseTarget;
  public final List thenBlocks;
  public Object visited;
  public Object catchBlocks;

  /**
   * The derived info shares the same list, set and catch list objects as its source rather than
   * copies, so blocks recorded through either one show in both. The else target is null.
   */
  public IfBranchInfo(IfBranchInfo thisBranchContainer, BlockNode newBlock) {
    this(
        thisBranchContainer.method,
        (BlockGraph) thisBranchContainer.block,
        newBlock,
        null,
        thisBranchContainer.thenBlocks,
        (Set) thisBranchContainer.visited,
        (List) thisBranchContainer.catchBlocks
    );
  }

  /**
   * Because visited is a Set, blocks already present are skipped. thenBlocks and catchBlocks are
   * lists, so repeated entries accumulate.
   */
  public void mergeFrom(IfBranchInfo... others) {
    for (var info : others) {
      this.thenBlocks.addAll(info.thenBlocks);
      ((Set) this.visited).addAll((Set) info.visited);
      ((List) this.catchBlocks).addAll((List) info.catchBlocks);
    }
  }

  /**
   * Only kind 0 instances have then and else targets to print. Kind 1 falls back to the default
   * Object string.
   */
  @Override
  public String toString() {
    switch (this.kind) {
      case 0: {
        BlockNode thenTarget = (BlockNode) this.thenTarget;
        BlockNode elseTarget = (BlockNode) this.elseTarget;
        return "IfInfo: then: " + thenTarget + ", else: " + elseTarget;
      }
      default:
        return super.toString();
    }
  }

  /**
   * Set to 0 by the seven-argument constructor and to 1 by the BlockBuilder constructor. Nothing
   * here changes it afterwards.
   */
  public int kind;

  // builds a copy with the condition inverted and the branches swapped
  public static IfBranchInfo copy(IfBranchInfo original) {
    // The new info shares the original's three collections, so the inverted view and the original
    // record the same blocks.
    return new IfBranchInfo(
        original.method, BlockGraph.invert((BlockGraph) original.block),
        (BlockNode) original.elseTarget,
        (BlockNode) original.thenTarget,
        original.thenBlocks, (Set) original.visited, (List) original.catchBlocks
    );
  }

  /**
   * Starts with its own empty collections, so nothing is shared with any other info.
   */
  public IfBranchInfo(MethodContext2 method, BlockGraph block, BlockNode thenTarget,
      BlockNode elseTarget) {
    this(method, block, thenTarget, elseTarget,
        new ArrayList(), new HashSet(), new ArrayList()
    );
  }

  /**
   * The targets, visited and catchBlocks all stay null here. mergeFrom and the copying
   * constructors expect them to be set.
   */
  public IfBranchInfo(MethodContext2 method, BlockBuilder block) {
    super();
    this.thenBlocks = new ArrayList();
    this.kind = 1;
    this.method = method;
    this.block = block;
  }

  public IfBranchInfo(MethodContext2 method, BlockGraph block, BlockNode thenTarget, BlockNode elseTarget,
      List thenBlocks, Set visited, List catchBlocks) {
    super();
    this.kind = 0;
    this.thenBlocks = thenBlocks;
    this.method = method;
    this.block = block;
    this.thenTarget = thenTarget;
    this.elseTarget = elseTarget;
    this.visited = visited;
    this.catchBlocks = catchBlocks;
  }
}
