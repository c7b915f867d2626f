/*
 * Measures and places children stacked vertically, with spacing taken from the vertical
 * arrangement and optional weights read from each child's parent data. maxIntrinsicWidth and
 * maxIntrinsicHeight return the largest child width. They first size the unweighted children along
 * the height, then share the height that is left among the weighted children by weight, and ask
 * each child for its width at that height. minIntrinsicWidth and minIntrinsicHeight return a total
 * height instead: unweighted heights are summed, and all weighted children get one common
 * per-weight size, which is large enough for the largest of them. Real measurement goes to
 * Illuminant.measureLinear with this policy passed along.
 */
package unnamed;

import java.util.List;

public final class ColumnMeasurePolicy implements LayoutPolicy, AxisLayoutPolicy {
    public final ComposeKey verticalArrangement;
    public final ComposeScope horizontalAlignment;

    public ColumnMeasurePolicy(final ComposeKey verticalArrangement, final ComposeScope horizontalAlignment) {
        super();
        this.verticalArrangement = verticalArrangement;
        this.horizontalAlignment = horizontalAlignment;
    }

    @Override
    public final void arrange(final int totalSize, final MeasuringScope measureScope, final int[] placeables, final int[] outPosition) {
        // Child positions come entirely from the vertical arrangement.
        this.verticalArrangement.arrange(totalSize, measureScope, placeables, outPosition);
    }

    @Override
    public final int maxIntrinsicWidth(final LayoutAware intrinsicMeasureScope, final List list, final int n) {
        // The spacing is converted to pixels once and then reused for every gap.
        final int spacing = intrinsicMeasureScope.roundToPx(this.verticalArrangement.getSpacing());
        if (list.isEmpty()) {
            return 0;
        }
        // The gaps total (count - 1) * spacing, but never more than the available height n. For
        // example, 4 children with 8 px spacing and n = 20 reserve 20, not 24.
        int fixedSpace = Math.min((list.size() - 1) * spacing, n);
        final int size = list.size();
        int crossAxisMax = 0;
        float totalWeight = 0.0F;
        for (int i = 0; i < size; i++) {
            final IntrinsicChild child = (IntrinsicChild) list.get(i);
            final float weight = RowColumnUtils.getWeight(RowColumnUtils.getParentData(child));
            if (weight == 0.0F) {
                // An unbounded height stays unbounded. Otherwise each unweighted child gets
                // whatever the gaps and the earlier children left of n.
                final int remaining = n == Integer.MAX_VALUE ? Integer.MAX_VALUE : n - fixedSpace;
                // The child's height is measured with no width limit and capped at the remaining
                // space. That capped height is then used to ask the child for its width.
                final int mainAxisSize = Math.min(child.maxIntrinsicHeight(Integer.MAX_VALUE), remaining);
                fixedSpace += mainAxisSize;
                crossAxisMax = Math.max(crossAxisMax, child.minIntrinsicWidth(mainAxisSize));
            } else if (weight > 0.0F) {
                // A negative weight is neither summed here nor measured in the second loop.
                totalWeight += weight;
            }
        }
        // Space available per unit of weight for the weighted children.
        final int weightUnitSpace;
        if (totalWeight == 0.0F) {
            weightUnitSpace = 0;
        } else if (n == Integer.MAX_VALUE) {
            // With unbounded height, weighted children are later asked at Integer.MAX_VALUE
            // directly, so nothing is multiplied by it.
            weightUnitSpace = Integer.MAX_VALUE;
        } else {
            // For example, n = 300, fixed space 100 and weights 1 and 3 give (300 - 100) / 4 = 50
            // per unit. The children are then asked for their widths at heights 50 and 150.
            weightUnitSpace = Math.round(Math.max(n - fixedSpace, 0) / totalWeight);
        }
        final int count = list.size();
        for (int i = 0; i < count; i++) {
            final IntrinsicChild child = (IntrinsicChild) list.get(i);
            final float weight = RowColumnUtils.getWeight(RowColumnUtils.getParentData(child));
            if (weight > 0.0F) {
                crossAxisMax = Math.max(crossAxisMax, child.minIntrinsicWidth(weightUnitSpace != Integer.MAX_VALUE ? Math.round(weightUnitSpace * weight) : Integer.MAX_VALUE));
            }
        }
        return crossAxisMax;
    }

    @Override
    public final long packConstraints(final int minWidth, final int maxWidth, final int minHeight, final boolean fillWidth) {
        // fillWidth only chooses Illuminant.createConstraints over Bits.pack; both get the same
        // four arguments in the same order.
        return fillWidth ? Illuminant.createConstraints(0, minHeight, minWidth, maxWidth) : Bits.pack(0, minHeight, minWidth, maxWidth);
    }

    @Override
    public final MeasureOutcome measure(final MeasuringScope measureScope, final List list, final long n) {
        // Unpacks the four bounds from the packed constraints and converts the spacing to pixels.
        // It then hands measureLinear the whole child range 0 to size, plus a fresh Size array
        // with one slot per child.
        return Illuminant.measureLinear(this, ConstraintsUtil.getMinWidth(n), ConstraintsUtil.getMaxWidth(n), ConstraintsUtil.getMinHeight(n), ConstraintsUtil.getMaxHeight(n), measureScope.roundToPx(this.verticalArrangement.getSpacing()), measureScope, list, new Size[list.size()], 0,
                list.size(), null, 0);
    }

    @Override
    public final int maxIntrinsicHeight(final LayoutAware intrinsicMeasureScope, final List list, final int n) {
        final int spacing = intrinsicMeasureScope.roundToPx(this.verticalArrangement.getSpacing());
        if (list.isEmpty()) {
            return 0;
        }
        int fixedSpace = Math.min((list.size() - 1) * spacing, n);
        final int size = list.size();
        int crossAxisMax = 0;
        float totalWeight = 0.0F;
        for (int i = 0; i < size; i++) {
            final IntrinsicChild child = (IntrinsicChild) list.get(i);
            final float weight = RowColumnUtils.getWeight(RowColumnUtils.getParentData(child));
            if (weight == 0.0F) {
                final int remaining = n == Integer.MAX_VALUE ? Integer.MAX_VALUE : n - fixedSpace;
                final int mainAxisSize = Math.min(child.maxIntrinsicHeight(Integer.MAX_VALUE), remaining);
                fixedSpace += mainAxisSize;
                // This is the same walk as maxIntrinsicWidth, except that each child reports its
                // maxIntrinsicWidth rather than its minIntrinsicWidth.
                crossAxisMax = Math.max(crossAxisMax, child.maxIntrinsicWidth(mainAxisSize));
            } else if (weight > 0.0F) {
                totalWeight += weight;
            }
        }
        // Space available per unit of weight for the weighted children.
        final int weightUnitSpace;
        if (totalWeight == 0.0F) {
            weightUnitSpace = 0;
        } else if (n == Integer.MAX_VALUE) {
            weightUnitSpace = Integer.MAX_VALUE;
        } else {
            weightUnitSpace = Math.round(Math.max(n - fixedSpace, 0) / totalWeight);
        }
        final int count = list.size();
        for (int i = 0; i < count; i++) {
            final IntrinsicChild child = (IntrinsicChild) list.get(i);
            final float weight = RowColumnUtils.getWeight(RowColumnUtils.getParentData(child));
            if (weight > 0.0F) {
                crossAxisMax = Math.max(crossAxisMax, child.maxIntrinsicWidth(weightUnitSpace != Integer.MAX_VALUE ? Math.round(weightUnitSpace * weight) : Integer.MAX_VALUE));
            }
        }
        return crossAxisMax;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this != o) {
            if (o instanceof ColumnMeasurePolicy) {
                final ColumnMeasurePolicy c = (ColumnMeasurePolicy)o;
                if (this.verticalArrangement.equals(c.verticalArrangement)) {
                    if (this.horizontalAlignment.equals(c.horizontalAlignment)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final MeasureOutcome placeChildren(final Size[] array, final MeasuringScope measureScope, final int[] array2, final int n, final int n2, final int[] array3, final int n3, final int n4, final int n5) {
        final ColumnPlacer placer = new ColumnPlacer(array, this, n2, measureScope, array2);
        // The layout is given n2 and n as its two dimensions and an empty map. The placer gets the
        // measured sizes, this policy, n2, the scope and the positions array.
        return measureScope.layout(n2, n, EmptyMap.INSTANCE, placer);
    }

    @Override
    public final int minIntrinsicWidth(final LayoutAware intrinsicMeasureScope, final List list, final int n) {
        final int spacing = intrinsicMeasureScope.roundToPx(this.verticalArrangement.getSpacing());
        if (list.isEmpty()) {
            return 0;
        }
        final int size = list.size();
        int maxWeightUnit = 0;
        int fixedSpace = 0;
        float totalWeight = 0.0F;
        for (int i = 0; i < size; i++) {
            final IntrinsicChild child = (IntrinsicChild) list.get(i);
            final float weight = RowColumnUtils.getWeight(RowColumnUtils.getParentData(child));
            // Every child, weighted or not, is measured with maxIntrinsicHeight at n.
            final int childSize = child.maxIntrinsicHeight(n);
            if (weight == 0.0F) {
                fixedSpace += childSize;
            } else if (weight > 0.0F) {
                totalWeight += weight;
                // This is the child's height per unit of weight; the largest value becomes the
                // common unit so every weighted child fits. For example, heights 40 at weight 1
                // and 60 at weight 2 give units 40 and 30. The unit is 40, so the weighted total
                // is round(40 * 3) = 120.
                maxWeightUnit = Math.max(maxWeightUnit, Math.round(childSize / weight));
            }
        }
        final int mainAxisSize = Math.round(maxWeightUnit * totalWeight) + fixedSpace;
        // Unlike the width queries, the gaps here are not capped: all count - 1 spacings are added
        // in full.
        return (list.size() - 1) * spacing + mainAxisSize;
    }

    @Override
    public final int getWidth(final Size size) {
        return size.width;
    }

    @Override
    public final int hashCode() {
        // The alignment enters the hash through its bias field, not through its hashCode.
        return Float.hashCode(this.horizontalAlignment.bias) + this.verticalArrangement.hashCode() * 31;
    }

    @Override
    public final int minIntrinsicHeight(final LayoutAware intrinsicMeasureScope, final List list, final int n) {
        final int spacing = intrinsicMeasureScope.roundToPx(this.verticalArrangement.getSpacing());
        if (list.isEmpty()) {
            return 0;
        }
        final int size = list.size();
        int maxWeightUnit = 0;
        int fixedSpace = 0;
        float totalWeight = 0.0F;
        for (int i = 0; i < size; i++) {
            final IntrinsicChild child = (IntrinsicChild) list.get(i);
            final float weight = RowColumnUtils.getWeight(RowColumnUtils.getParentData(child));
            // This is the same sum as minIntrinsicWidth, but each child reports its
            // minIntrinsicHeight.
            final int childSize = child.minIntrinsicHeight(n);
            if (weight == 0.0F) {
                fixedSpace += childSize;
            } else if (weight > 0.0F) {
                totalWeight += weight;
                maxWeightUnit = Math.max(maxWeightUnit, Math.round(childSize / weight));
            }
        }
        final int mainAxisSize = Math.round(maxWeightUnit * totalWeight) + fixedSpace;
        return (list.size() - 1) * spacing + mainAxisSize;
    }

    @Override
    public final int getHeight(final Size size) {
        return size.height;
    }

    @Override
    public final String toString() {
        return "ColumnMeasurePolicy(verticalArrangement=" + this.verticalArrangement + ", horizontalAlignment=" + this.horizontalAlignment + ")";
    }
}
