/*
 * Tree-traversal callback that moves consumed insets between a fixed holder and each visited
 * ConsumedInsetsHolder node. The mode, fixed at construction, picks the direction, and each branch
 * casts the visited node to ConsumedInsetsHolder.
 */
package unnamed;

public final class ConsumedInsetsTask implements Invokable {
    public final int mode;
    public final ConsumedInsetsHolder holder;

    public ConsumedInsetsTask(ConsumedInsetsHolder consumedInsetsHolder, int i) {
        this.mode = i;
        this.holder = consumedInsetsHolder;
    }

    // mode 0 pushes the holder's consumed insets into the visited node, otherwise they are pulled from it
    @Override
    public final Object invoke(Object obj) {
        int i = this.mode;
        ConsumedInsetsHolder consumedInsetsHolder = this.holder;
        TreeNode treeNode = (TreeNode) obj;
        switch (i) {
            case 0:
                ConsumedInsetsHolder consumedInsetsHolder2 = (ConsumedInsetsHolder) treeNode;
                IntrinsicMeasurable2 consumedInsets = consumedInsetsHolder.consumedInsets;
                // The node is assigned and updateConsumedInsets runs only when the value differs,
                // so a visit with unchanged insets triggers no recompute.
                if (!Objects2.areEqual(consumedInsetsHolder2.insets, consumedInsets)) {
                    consumedInsetsHolder2.insets = consumedInsets;
                    consumedInsetsHolder2.updateConsumedInsets();
                }
                // Skipping the subtree means nodes below this one are not visited by this
                // traversal, while siblings still are.
                return TraversalResult.SkipSubtreeAndContinueTraversal;
            default:
                ConsumedInsetsHolder consumedInsetsHolder3 = (ConsumedInsetsHolder) treeNode;
                consumedInsetsHolder.insets = consumedInsetsHolder3.consumedInsets;
                // The pull branch returns Boolean.FALSE rather than a TraversalResult value.
                return Boolean.FALSE;
        }
    }
}
