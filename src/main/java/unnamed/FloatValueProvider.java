/*
 * Supplier2 that computes a float from owner.layoutInfo.current, with kind choosing the formula;
 * the layout state is read again on every get call and nothing is cached.
 */
package unnamed;

public final class FloatValueProvider implements Supplier2 {

	public final int kind;
	public final na3 owner;

	public FloatValueProvider(na3 owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final Object get() {
		int i = kind;
		na3 owner = this.owner;
		switch (i) {
			case 0:
				ya3 layoutInfoX = owner.layoutInfo.current;
				int yOffsetX = ((IntCell) layoutInfoX.measurement.y).get();
				int xOffsetX = ((IntCell) layoutInfoX.measurement.x).get();
				// Example: x = 3 and y = 2 give 3 + 1000 = 1003.0.
				return (float)(xOffsetX + 500 * yOffsetX);
			case 1:
				ya3 layoutInfoY = owner.layoutInfo.current;
				int yOffsetY = ((IntCell) layoutInfoY.measurement.y).get();
				int xOffsetY = ((IntCell) layoutInfoY.measurement.x).get();
				// With the same x and y, a layout where isWide is true gives 1103.0.
				return layoutInfoY.isWide() ? (xOffsetY + 500 * yOffsetY) + 100f : (float)(xOffsetY + 500 * yOffsetY);
			default:
				ya3 layoutInfoZ = owner.layoutInfo.current;
				// The packed long holds two ints: vertical takes the low 32 bits, otherwise the
				// high 32; e.g. (7L << 32) | 9 yields 9 when vertical, 7 otherwise.
				int y = (int)(layoutInfoZ.getViewport().orientation == z04.Vertical ? (layoutInfoZ.getViewport().getPacked() & 4294967295L) : (layoutInfoZ.getViewport().getPacked() >> 32));
				ya3 layoutInfoZ2 = owner.layoutInfo.current;
				// This equals y + leading - padding; y = 40, leading 5 and padding 10 give 35.0.
				return (float)(y - (-layoutInfoZ2.getViewport().leading + layoutInfoZ2.getViewport().padding));
		}
	}
}
