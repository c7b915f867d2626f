/*
 * Measures a single child and, while attached with a positive weight, grows the reported size to
 * at least that weight in pixels. It also hands per-axis centering offsets to layout in a map that
 * is reused across passes.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AlignedBoxLayout extends BaseListener implements ExtendedMarker, IntrinsicMeasurable {
    public LinkedHashMap alignments;

    @Override
    public final MeasureResult measure(MeasureScope measureScope, Measurable measurable, long constraints) {
        float weight = ((LayoutWeight) RouteBuilder.lookup(this, LayoutKeys.weightKey)).weight;
        // Negative weights clamp to 0; NaN passes through and is caught by the NaN checks below.
        float weight2 = weight < 0.0f ? 0.0f : weight;
        Size size = measurable.measure(constraints);
        boolean alignMatchParent = attached;
        // Enlargement and offsets happen only when attached and the weight is a real number above
        // 0; otherwise the child's own size is reported.
        boolean hasRange = alignMatchParent && !Float.isNaN(weight2) && LayoutWeight.compareFloat(weight2, 0.0f) > 0;
        int span = !Float.isNaN(weight2) ? measureScope.roundToPx(weight2) : 0;
        int width = size.width;
        if (hasRange) {
            width = Math.max(width, span);
        }
        int height = size.height;
        if (hasRange) {
            height = Math.max(height, span);
        }
        if (hasRange) {
            LinkedHashMap map = this.alignments;
            if (this.alignments == null) {
                // The map is created lazily and kept, so later passes overwrite its two entries
                // instead of allocating again.
                map = new LinkedHashMap(2);
                this.alignments = map;
            }
            // Centers the child in the span: width 30 in span 48 gives round(18/2)=9, while a
            // child wider than the span gives a negative offset that clamps to 0.
            map.put(LayoutKeys.horizontalKey, Integer.valueOf(Math.round((float) (span - size.width) / 2.0f) < 0 ? 0 : Math.round((float) (span - size.width) / 2.0f)));
            map.put(LayoutKeys.verticalKey, Integer.valueOf(Math.round((float) (span - size.height) / 2.0f) < 0 ? 0 : Math.round((float) (span - size.height) / 2.0f)));
        }
        // Without a range the empty map is passed, so offsets stored by an earlier pass are not
        // reported.
        Map linkedHashMap = hasRange ? this.alignments : null;
        if (linkedHashMap == null) {
            linkedHashMap = Maps.EMPTY;
        }
        return measureScope.layout(width, height, linkedHashMap, new SelectionPainter(width, height, size));
    }
}
