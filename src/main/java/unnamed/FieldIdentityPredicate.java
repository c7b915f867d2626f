/*
 * Tests an object by reference identity against one expected BlockNode, with kind choosing what is
 * compared. Kind 0 checks an edge's target, 1 an edge's source and 2 a BlockRef's block. Any other
 * kind accepts any BlockNode that is not the expected one.
 */
package unnamed;

import java.util.function.Predicate;

public final class FieldIdentityPredicate implements Predicate<Object> {
    public final int kind;
    public final BlockNode expected;

    public FieldIdentityPredicate(BlockNode ref, int kind) {
        this.kind = kind;
        this.expected = ref;
    }

    @Override
    public final boolean test(Object object) {
        boolean bl = false;
        int n = this.kind;
        BlockNode blockNode = this.expected;
        // Each branch casts to the type its kind expects, so passing the wrong element type throws
        // ClassCastException.
        switch (n) {
            case 0: {
                bl = ((BlockEdge)object).target == blockNode;
                break;
            }
            case 1: {
                bl = ((BlockEdge)object).source == blockNode;
                break;
            }
            case 2: {
                bl = ((BlockRef)object).block == blockNode;
                break;
            }
            default: {
                boolean bl2 = (BlockNode)object != blockNode;
                bl = bl2;
            }
        }
        return bl;
    }
}
