/*
 * Maps a line count to a value packed into a long, using a linear model of intercept plus slope
 * per extra line. The model is built from measuring one- and two-line sample strings with the font
 * resolver and style, and is cached in the instance fields.
 */
package unnamed;

public final class TextOffsetMapper {
    public static TextOffsetMapper cached;
    public final Context2 density;
    public final FontFamilyResolver fontFamilyResolver;
    public float intercept;
    public final Environment2 mergedStyle;
    public float slope;
    public final Context2 textLayoutCache;
    public final FontProvider textStyle;

    public TextOffsetMapper(Environment2 environment2, Context2 context2, FontFamilyResolver fontFamilyResolver, FontProvider fontProvider) {
        this.mergedStyle = environment2;
        this.density = context2;
        this.fontFamilyResolver = fontFamilyResolver;
        this.textStyle = fontProvider;
        this.textLayoutCache = StyleDefaults.resolve(context2, environment2);
        // NaN marks the model as not yet measured, which the first mapOffset call tests for.
        this.slope = Float.NaN;
        this.intercept = Float.NaN;
    }

    public final long mapOffset(int i, long j) {
        float width = this.intercept;
        float slope = this.slope;
        int offset = 0;
        // Measure the one- and two-line samples once, caching the base value and the per-line step.
        if (Float.isNaN(width) || Float.isNaN(slope)) {
            String oneLineSample = LineSamples.ONE_LINE;
            long view2 = Bits.packDefaults(0, 0, 0, 0, 15);
            Context2 context2 = this.textLayoutCache;
            width = Tooltip2.measure(oneLineSample, context2, view2, this.fontFamilyResolver, this.textStyle, 1, 96).width();
            String twoLineSample = LineSamples.TWO_LINES;
            long view3 = Bits.packDefaults(0, 0, 0, 0, 15);
            // The per-line step is the two-line result minus the one-line result.
            slope = Tooltip2.measure(twoLineSample, this.textLayoutCache, view3, this.fontFamilyResolver, this.textStyle, 2, 96).width() - width;
            this.intercept = width;
            this.slope = slope;
        }
        // For one line the end offset already packed in j is used instead of the model.
        if (i == 1) {
            offset = PackedLong.getEndOffset(j);
        } else {
            // Example: intercept 20, slope 18, i 3 gives round(56) = 56; a negative result stays
            // 0, and anything above the max offset from j is clamped to it.
            int roundToInt = Math.round((slope * (i - 1)) + width);
            if (roundToInt >= 0) {
                offset = roundToInt;
            }
            int maxOffset = PackedLong.getMaxOffset(j);
            if (offset > maxOffset) {
                offset = maxOffset;
            }
        }
        // The first two fields and the max offset are carried over from j; only the offset
        // changes.
        return Bits.pack(PackedLong.getFirstField(j), PackedLong.getSecondField(j), offset, PackedLong.getMaxOffset(j));
    }
}
