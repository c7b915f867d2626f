/*
 * Callback that takes four numeric edge coordinates and reports them to the ViewStructure as a
 * position plus a size, with zero scroll.
 */
package unnamed;

import android.view.ViewStructure;

public final class StructureDimensionsSetter extends AbstractIntConstant implements ResolverCallback {
	public final ViewStructure structure;

	public StructureDimensionsSetter(ViewStructure structure) {
		super(4);
		this.structure = structure;
	}

	@Override
	public final Object invoke(Object x1, Object y1, Object x2, Object y2) {
		int left = ((Number)x1).intValue();
		int top = ((Number)y1).intValue();
		int right = ((Number)x2).intValue();
		int bottom = ((Number)y2).intValue();
		// Width and height are edge differences: (10, 20, 110, 70) gives position (10, 20) and
		// size 100 by 50.
		structure.setDimens(left, top, 0, 0, right - left, bottom - top);
		return UnitValue.INSTANCE;
	}
}
