/*
 * Callback whose d method first pushes the stored layout direction into the popup node, then
 * returns scope.Y(0, 0, Placement.ZERO, Alignments.EMPTY) whatever measurables and constraints it
 * receives.
 */
package unnamed;

import java.util.List;

public final class ParentLayoutMeasure implements tk3 {

    public final PopupView node;
    public final Environment2 layoutDirection;


    public ParentLayoutMeasure(PopupView node, Environment2 layoutDirection) {
        this.node = node;
        this.layoutDirection = layoutDirection;
    }

    @Override
    public final uk3 d(
            vk3 scope,
            List measurables,
            long constraints
    ) {
        PopupView node = this.node;
        Environment2 layoutDirection = this.layoutDirection;

        node.setParentLayoutDirection(layoutDirection);
        Alignments alignments = Alignments.EMPTY;
        return scope.Y(
                0, 0,
                Placement.ZERO, alignments
        );
    }
}
